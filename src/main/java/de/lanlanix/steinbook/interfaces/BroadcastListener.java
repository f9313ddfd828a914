/*
 * Declares the callbacks that SteinbookBroadcaster relays: item selection, working-folder changes
 * and search result counts.
 */
package de.lanlanix.steinbook.interfaces;

import android.util.SparseBooleanArray;

public interface BroadcastListener {
    void onItemSelected(SparseBooleanArray checked);
    void onWorkingDirectoryChanged(String directory);
    void onSearchResultsReady(int size);
}
