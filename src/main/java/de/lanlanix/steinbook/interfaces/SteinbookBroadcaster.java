/*
 * Passes each BroadcastListener call on to every registered listener through one lazily created
 * shared instance. Senders call the listener methods on getInstance(). Receivers register, and
 * they get calls until they unregister.
 */
package de.lanlanix.steinbook.interfaces;

import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

public class SteinbookBroadcaster implements BroadcastListener {
    private List<BroadcastListener> listeners = new ArrayList<>();
    private static SteinbookBroadcaster steinbookBroadcaster;

    public static SteinbookBroadcaster getInstance() {
        if (steinbookBroadcaster == null) {
            steinbookBroadcaster = new SteinbookBroadcaster();
        }

        return steinbookBroadcaster;
    }

    private SteinbookBroadcaster(){}

    public void register(BroadcastListener listener) {
        listeners.add(listener);
    }

    public void unregister(BroadcastListener listener) {
        // remove drops only the first matching entry, so a listener registered twice still gets
        // calls once.
        listeners.remove(listener);
    }

    @Override
    public void onItemSelected(SparseBooleanArray checked) {
        // Listeners are called in registration order. Registering or unregistering from inside a
        // callback changes the ArrayList during iteration, which throws
        // ConcurrentModificationException.
        for (BroadcastListener listener : listeners) {
            listener.onItemSelected(checked);
        }
    }

    @Override
    public void onWorkingDirectoryChanged(String directory) {
        for (BroadcastListener listener : listeners) {
            listener.onWorkingDirectoryChanged(directory);
        }
    }

    @Override
    public void onSearchResultsReady(int size) {
        for (BroadcastListener listener : listeners) {
            listener.onSearchResultsReady(size);
        }
    }
}
