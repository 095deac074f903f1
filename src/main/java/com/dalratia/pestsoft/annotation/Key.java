/*
 * Marker annotation whose single option, arg, defaults to false.
 */
package com.dalratia.pestsoft.annotation;

public @interface Key {
    boolean arg() default false;
}
