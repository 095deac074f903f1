/*
 * Marks a field as a table column, with optional id, translation, foreign-key, date-format and
 * internal-only settings.
 */
package com.dalratia.pestsoft.annotation;

public @interface Column {
    String name();

    boolean color() default false;

    boolean id() default false;

    String translate() default "";

    String foreignKey() default "";

    String dateFormat() default "";

    boolean internalOnly() default false;
}
