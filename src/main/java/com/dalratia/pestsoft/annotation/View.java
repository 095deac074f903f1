/*
 * Annotation holding a select string, its only required value.
 */
package com.dalratia.pestsoft.annotation;

public @interface View {
    String select();
}
