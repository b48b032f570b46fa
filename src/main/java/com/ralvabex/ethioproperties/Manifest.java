/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.ralvabex.ethioproperties;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ralvabex.ethioproperties.permission.C2D_MESSAGE";
    }
}
