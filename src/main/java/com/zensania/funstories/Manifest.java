/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.zensania.funstories;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zensania.funstories.permission.C2D_MESSAGE";
    }
}
