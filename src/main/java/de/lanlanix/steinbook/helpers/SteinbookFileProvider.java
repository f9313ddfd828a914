/*
 * Subclasses the support FileProvider unchanged, giving the app its own provider class.
 */
package de.lanlanix.steinbook.helpers;

import android.support.v4.content.FileProvider;

public class SteinbookFileProvider extends FileProvider {
}
