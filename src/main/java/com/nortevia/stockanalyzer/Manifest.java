/*
 * Holds the name string of a custom app permission as a constant.
 */
package com.nortevia.stockanalyzer;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.nortevia.stockanalyzer.permission.C2D_MESSAGE";
    }
}
