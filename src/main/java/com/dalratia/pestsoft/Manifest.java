package com.dalratia.pestsoft;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * The permission name is used verbatim; its package prefix is part of the name.
         */
        public static final String C2D_MESSAGE="com.dalratia.nector.permission.C2D_MESSAGE";
    }
}
