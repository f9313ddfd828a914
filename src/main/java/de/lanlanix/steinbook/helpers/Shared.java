/*
 * Holds app-wide static values; Storage.saveImage reads WORKING_DIRECTORY and compares
 * NEW_DOCUMENT_TYPE with the two type constants.
 */
package de.lanlanix.steinbook.helpers;

public class Shared {
    public static String WORKING_DIRECTORY = "";
    public static int NEW_DOCUMENT_TYPE = -1;
    public static final int TYPE_DOCUMENT = 0;
    public static final int TYPE_BUSINESS_CARD = 1;

    public static final String SHARED_PREF_NAME = "STEINBOOK";
    public static final String SHOW_STARTUP_SLIDER = "SHOW_STARTUP_SLIDER";
}
