/*
 * Shows the scanned items of one gallery type in a RecyclerView, and swaps it for a no-documents
 * message when the matching folder is empty. setType() must run before the view exists, because
 * onViewCreated builds the GalleryAdapter from that type and runs a first count. While resumed,
 * the fragment listens to the shared SteinbookBroadcaster: working-directory changes recount the
 * folder, and search hits bring the list back into view.
 */
package de.lanlanix.steinbook.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.lanlanix.steinbook.R;
import de.lanlanix.steinbook.activities.MainActivity;
import de.lanlanix.steinbook.adapters.GalleryAdapter;
import de.lanlanix.steinbook.helpers.ScannedImagesItemDecorator;
import de.lanlanix.steinbook.helpers.Storage;
import de.lanlanix.steinbook.interfaces.BroadcastListener;
import de.lanlanix.steinbook.interfaces.SteinbookBroadcaster;

public class GalleryFragment extends Fragment implements BroadcastListener {
    private GalleryAdapter adapter;
    private MainActivity activity;
    private RecyclerView rvScans;
    private TextView tvNoDocuments;
    /**
     * Read when the adapter is built in onViewCreated, so setType() has to be called before the
     * view is created. setType() keeps it in the arguments too, so a fragment that the system
     * rebuilds after a rotation gets it back there.
     */
    private int type;

    /**
     * Kept public and empty because the system recreates fragments through this constructor, and
     * the type then comes back from the arguments.
     */
    public GalleryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        type = getArguments().getInt("type");
        Context context = getContext();
        if (context != null) {
            adapter = new GalleryAdapter(getContext(), type);
            // The hosting context is cast to MainActivity, so this fragment can only be attached
            // to that activity.
            activity = (MainActivity) context;
        }
        rvScans = view.findViewById(R.id.rvScans);
        tvNoDocuments = view.findViewById(R.id.tvNoDocuments);
        rvScans.addItemDecoration(new ScannedImagesItemDecorator(10));
        rvScans.setAdapter(adapter);
        // The first count uses the adapter's current directory, so the empty message is correct
        // before any broadcast arrives.
        updateUI(adapter.getCurrentDirectory());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unregister in onPause, so broadcasts reach this fragment only while it is in
        // the foreground.
        SteinbookBroadcaster.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        SteinbookBroadcaster.getInstance().unregister(this);
    }

    @Override
    public void onWorkingDirectoryChanged(String workingDirectory) {
        updateUI(workingDirectory);
    }

    @Override
    public void onItemSelected(SparseBooleanArray array) {

    }

    @Override
    public void onSearchResultsReady(int resultCount) {
        // A search with no hits leaves the current visibility as it is; any hit forces the list
        // visible even if the folder count had hidden it.
        if (resultCount == 0) {
            return;
        }
        this.rvScans.setVisibility(View.VISIBLE);
        this.tvNoDocuments.setVisibility(View.INVISIBLE);
    }

    public void setType(int type) {
        this.type = type;
        Bundle arguments = new Bundle();
        arguments.putInt("type", type);
        setArguments(arguments);
    }

    /**
     * Sums the two values getFolderContentCount returns. Type 0 joins the documents directory with
     * the working directory, type 1 ignores the working directory and counts the business-cards
     * directory, and type 2 or any other value keeps {0, 0}, so it always shows the empty message.
     * For example, counts {3, 2} give 5 and show the list.
     */
    private void updateUI(String workingDirectory) {
        int[] folderContentCount = {0, 0};
        switch (type) {
            case 0:
                folderContentCount = Storage.getFolderContentCount(Storage.getDocumentsDirectory() + "/" + workingDirectory);
                break;
            case 1:
                folderContentCount = Storage.getFolderContentCount(Storage.getBusinessCardsDirectory());
                break;
            case 2:
                break;
        }

        int contentCount = folderContentCount[0] + folderContentCount[1];
        if (contentCount == 0) {
            this.rvScans.setVisibility(View.INVISIBLE);
            this.tvNoDocuments.setVisibility(View.VISIBLE);
        } else {
            this.tvNoDocuments.setVisibility(View.INVISIBLE);
            this.rvScans.setVisibility(View.VISIBLE);
        }
    }

    public GalleryAdapter getAdapter() {
        return this.adapter;
    }
}
