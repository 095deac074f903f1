/*
 * Lists the supported language codes, maps a code string to its constant, and turns a code string
 * into a Java Locale.
 */
package com.dalratia.pestsoft.db;

import java.util.Locale;

public enum LanguageCode {
    DE_CH("gsw"), DE("de"), EN("en"), FR("fr"), IT("it"), HU("hu");

    public final String value;

    LanguageCode(String value) {
        this.value = value;
    }

    public static LanguageCode get(String value) {
        for (LanguageCode c : values()) {
            if (c.value.equals(value)) {
                return c;
            }
        }
        return null;
    }

    /**
     * An unknown or null code falls back to the device's default locale. For example, "en" gives
     * Locale.US, and "gsw" gives a locale built from that tag.
     */
    public static Locale getLocale(String value) {
        LanguageCode c = get(value);

        if (c != null) {
            switch (c) {
                case DE_CH:
                    return new Locale("gsw");
                case DE:
                    return Locale.GERMAN;
                case EN:
                    return Locale.US;
                case FR:
                    return Locale.FRENCH;
                case IT:
                    return Locale.ITALIAN;
                case HU:
                    return new Locale("hu");
            }
        }

        return Locale.getDefault();
    }
}
