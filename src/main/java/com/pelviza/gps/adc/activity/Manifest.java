/*
 * Holds the full name of this package's C2D_MESSAGE permission as a constant.
 */
package com.pelviza.gps.adc.activity;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.pelviza.gps.adc.activity.permission.C2D_MESSAGE";
    }
}
