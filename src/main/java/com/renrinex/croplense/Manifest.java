/*
 * Holds the app's C2D_MESSAGE permission name as a string built from the package name.
 */
package com.renrinex.croplense;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.renrinex.croplense" + ".permission.C2D_MESSAGE";
    }
}
