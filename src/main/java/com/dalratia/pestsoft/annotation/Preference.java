/*
 * Annotation carrying a class name as its only required value.
 */
package com.dalratia.pestsoft.annotation;

public @interface Preference {
    String className();
}
