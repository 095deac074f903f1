/*
 * Lists reference kinds with their text values, and get returns the constant whose value equals
 * the given text exactly and case-sensitively, or null for null or unknown input.
 */
package com.dalratia.pestsoft.db;

public enum ReferenceType {

    JOB(""),
    TRAP("Trap"),
    ROOM("Room"),
    SECTION("Section"),
    BUILDING("Building"),
    OBJECT("Object"),
    ACTION("Action");


    public final String value;

    ReferenceType(String value) {
        this.value = value;
    }

    public static ReferenceType get(String value) {
        for (ReferenceType rt : values()) {
            if (rt.value.equals(value)) {
                return rt;
            }
        }
        return null;
    }

}
