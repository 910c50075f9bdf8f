/*
 * Holds permission names as string constants in a nested permission class, for code that refers to
 * them.
 */
package com.lanbezo.attractionseekermobile;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.packagename.permission.MAPS_RECEIVE";
        public static final String C2D_MESSAGE = "com.lanbezo.attractionseekermobile.permission.C2D_MESSAGE";
    }
}
