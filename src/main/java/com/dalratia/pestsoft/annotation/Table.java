/*
 * Maps a class to a named table, with version, import message, user flag and a default IMPORT
 * action.
 */
package com.dalratia.pestsoft.annotation;

public @interface Table {
    public static enum ACTION {
        INTERNAL,
        IMPORT,
        EXPORT,
    }

    String name();

    String version() default "";

    int importMessage() default -1;

    boolean user() default false;

    ACTION action() default ACTION.IMPORT;
}
