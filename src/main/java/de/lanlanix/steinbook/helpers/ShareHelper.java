/*
 * Declares a class with no fields or methods.
 */
package de.lanlanix.steinbook.helpers;

public class ShareHelper {
}
