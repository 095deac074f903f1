/*
 * Lists the two export action kinds with their one-letter codes; get returns the constant for a
 * code, or null when none matches.
 */
package com.dalratia.pestsoft.db;

public enum ExportActionType {
    UPDATE("u"), DELETE("d");

    public final String value;

    ExportActionType(String value) {
        this.value = value;
    }

    public static ExportActionType get(String value) {
        for (ExportActionType c : values()) {
            if (c.value.equals(value)) {
                return c;
            }
        }
        return null;
    }
}
