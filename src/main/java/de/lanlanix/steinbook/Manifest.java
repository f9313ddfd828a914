/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package de.lanlanix.steinbook;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "de.lanlanix.steinbook.permission.C2D_MESSAGE";

    }

}
