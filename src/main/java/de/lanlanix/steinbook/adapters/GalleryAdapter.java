/*
 * Recycler adapter for a file gallery of two kinds. Type 0 lists scanned documents and folders
 * under a working directory below the Documents directory, and type 1 lists business cards in one
 * flat list. A long press marks a row; while anything is marked, taps toggle rows instead of
 * opening them, and each change is broadcast through SteinbookBroadcaster. Tapping a folder moves
 * the working directory into it, goOneFolderUp moves back out, and a submitted search query
 * replaces the list with search results. Selection stays off in search results until the next
 * updateDocuments. Selected rows are kept by list position, so every reload clears them.
 */
package de.lanlanix.steinbook.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import de.lanlanix.steinbook.R;
import de.lanlanix.steinbook.activities.ShowImageActivity;
import de.lanlanix.steinbook.helpers.Storage;
import de.lanlanix.steinbook.interfaces.SteinbookBroadcaster;
import de.lanlanix.steinbook.models.FolderContent;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements both the framework and the support SearchView query listeners, so either kind of
 * search view can drive it.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> implements SearchView.OnQueryTextListener, android.support.v7.widget.SearchView.OnQueryTextListener {

    private Context context;
    private List<FolderContent> files;
    /**
     * False while search results are shown; updateDocuments turns it back on.
     */
    private boolean canSelectItems = true;
    /**
     * Path relative to the Documents directory: empty for its root, otherwise slash-led segments
     * such as "/A/B".
     */
    private String currentWorkingDirectory = "";
    /**
     * Keys are adapter positions of selected rows; unselecting deletes the key, so only true
     * values are stored.
     */
    private SparseBooleanArray selectedIndexes = new SparseBooleanArray();
    private Resources resources;
    /**
     * 0 for documents and 1 for business cards; it picks both the data source and the row layout
     * and is fixed at construction.
     */
    private final int type;

    public GalleryAdapter(Context context, int type) {
        this.context = context;
        // The working directory is still empty here, so documents start at the Documents root.
        if (type == 0) this.files = Storage.getScannedImages(currentWorkingDirectory);
        else if (type == 1) this.files = Storage.getBusinessCards();
        this.resources = context.getResources();
        this.type = type;
    }

    @Override
    public GalleryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Business-card rows use the subclass, whose setData leaves out folder and date handling.
        if (type == 0) return new ViewHolder( LayoutInflater.from(context).inflate(R.layout.scanned_image_cell_document, parent, false) );
        else return new ViewHolderForBusinessCard( LayoutInflater.from(context).inflate(R.layout.scanned_image_cell_business_cards, parent, false) );
    }

    @Override
    public void onBindViewHolder(GalleryAdapter.ViewHolder holder, int position) {
        // Each holder reads its own adapter position and row, so the right setData runs for each
        // row type.
        holder.setData();
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {
        ConstraintLayout clMain;
        CardView bottomBar;
        LinearLayout llPageCount;
        ImageView ivImage;
        TextView txtFilename, txtCreationDate, txtPageCount;
        View selectedIndicator;

        ViewHolder(View itemView) {
            super(itemView);

            clMain = itemView.findViewById( R.id.clMain );
            ivImage = itemView.findViewById( R.id.ivImage );
            txtFilename = itemView.findViewById( R.id.txtFilename );
            txtCreationDate = itemView.findViewById( R.id.txtCreationDate );
            txtPageCount = itemView.findViewById( R.id.txtPageCount );
            bottomBar = itemView.findViewById( R.id.bottomBar );
            llPageCount = itemView.findViewById( R.id.llPageCount );

            // A full-size tinted overlay is placed into each row's bottom bar, and setData shows
            // or hides it to mark selection.
            selectedIndicator = new View(context);
            selectedIndicator.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            selectedIndicator.setBackgroundColor(resources.getColor(R.color.selected_area_curtain));
            selectedIndicator.setVisibility(View.VISIBLE);

            addView( selectedIndicator );

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void setData() {
            int index = getAdapterPosition();
            FolderContent file = files.get(index);

            // A file row: the image size is reset to 0 to undo the fixed 48 dp icon size that a
            // recycled folder row may have set, and the page-count line is hidden.
            if (file.getType() == 0) {
                ivImage.setImageBitmap( Storage.loadBitmap(file.getFile()) );
                ivImage.setColorFilter(null);
                ViewGroup.LayoutParams imageLayout = ivImage.getLayoutParams();
                imageLayout.width = 0;
                imageLayout.height = 0;
                ivImage.setLayoutParams( imageLayout );
                llPageCount.setVisibility( View.INVISIBLE );
            }

            // A folder row gets a tinted icon 48 dp across, converted to pixels by screen density;
            // at density 2.0 that gives 96 px.
            if (file.getType() == 1) {
                ivImage.setImageDrawable(resources.getDrawable(R.drawable.ic_folder));
                ivImage.setColorFilter(resources.getColor(R.color.colorPrimary));
                ViewGroup.LayoutParams imageLayout = ivImage.getLayoutParams();
                float scale = resources.getDisplayMetrics().density;
                imageLayout.width = (int) (48 * scale);
                imageLayout.height = (int) (48 * scale);
                ivImage.setLayoutParams( imageLayout );
                llPageCount.setVisibility( View.VISIBLE );

                // Index 1 holds the subfolder count and index 0 the page count; folders are
                // written first. For {3, 1} the text is the singular folder string followed by the
                // plural page string formatted with 3, and {0, 0} shows the empty-folder text.
                int[] folderContent = Storage.getFolderContentCount(file.getFile().getAbsolutePath());
                StringBuilder output = new StringBuilder();

                if (folderContent[1] == 1) output.append(resources.getString(R.string.folder_singular));
                else if (folderContent[1] > 1) output.append(resources.getString(R.string.folder_plural, folderContent[1]));

                if (folderContent[0] == 1) output.append(resources.getString(R.string.page_singular));
                else if (folderContent[0] > 1) output.append(resources.getString(R.string.page_plural, folderContent[0]));

                if (output.length() == 0) txtPageCount.setText(R.string.empty_folder);
                else txtPageCount.setText( output );
            }

            txtFilename.setText( file.getName() );

            // Rebinding sets the overlay from the selection map each time, because recycled views
            // keep the state of the row they showed before.
            if (selectedIndexes.get(index)) {
                selectedIndicator.setVisibility( View.VISIBLE );
            } else if (selectedIndicator != null) {
                selectedIndicator.setVisibility( View.INVISIBLE );
            }

            long timeStamp;
            // Creation time is read through java.nio.file only from Android O on; older versions,
            // and any failed read, use the last-modified time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    BasicFileAttributes attributes = Files.readAttributes(file.getFile().toPath(), BasicFileAttributes.class);
                    timeStamp = attributes.creationTime().toMillis();
                } catch (Exception e) {
                    timeStamp = file.getFile().lastModified();
                }
            } else {
                timeStamp = file.getFile().lastModified();
            }
            if (timeStamp == -1) return;

            Date date = new Date(timeStamp);
            // Day without padding, short month name in the device locale, four-digit year and
            // 24-hour time, with the "since" string put in front.
            String dateFormat = "d MMM yyyy HH:mm";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());
            String result = simpleDateFormat.format( date );
            result = String.format("%s %s", resources.getString(R.string.since), result);

            txtCreationDate.setText( result );
        }

        @Override
        public boolean onLongClick(View view) {
            // In search results a long press is consumed but selects nothing; returning true also
            // stops a click from following the long press.
            if (!canSelectItems) return true;

            selectedIndexes.put( getAdapterPosition(), true );

            // Only this row is redrawn to show its overlay, then the whole selection map is
            // broadcast.
            notifyItemChanged( getAdapterPosition() );

            SteinbookBroadcaster.getInstance().onItemSelected( selectedIndexes );

            return true;
        }

        @Override
        public void onClick(View v) {
            // If an item has already been clicked and a longClick action has
            // been applied to it, then unselect it
            if (selectedIndexes.get( getAdapterPosition() )) {
                selectedIndexes.delete( getAdapterPosition() );
                notifyItemChanged( getAdapterPosition() );

                SteinbookBroadcaster.getInstance().onItemSelected( selectedIndexes );

                return;
            }

            // If one or more items have been selected, then invoke a longClick action
            // on the current item
            if (selectedIndexes.size() > 0) {
                // Once anything is selected, a tap adds the row to the selection instead of
                // opening it.
                onLongClick( v );
                return;
            }

            FolderContent file = files.get( getAdapterPosition() );
            if (file.getType() == 0) {
                // Only entries of file type 0 open in the image viewer, with the File passed as an
                // intent extra; other file types do nothing on tap.
                if (file.getFileType() == 0) {
                    Intent intent = new Intent(context, ShowImageActivity.class);
                    intent.putExtra( "file", file.getFile() );
                    context.startActivity( intent );
                }
            } else {
                // A folder opens its own path under Documents, so one found by search opens
                // where it lies: Documents/A gives "/A", and Documents/A/B gives "/A/B".
                setCurrentWorkingDirectory(file.getFile().getPath().substring(new File(Storage.getDocumentsDirectory()).getPath().length()));
                // Reloads the list for the new directory, which also clears any selection.
                updateDocuments();
            }
        }

        void addView(View view) {
            // The overlay goes into the bottom bar, so a selected row is tinted there rather than
            // across the whole cell.
            bottomBar.addView( view );
        }

    }

    /**
     * Business-card row: same views, overlay and click handling, but setData shows only the name,
     * the image and the selection state.
     */
    class ViewHolderForBusinessCard extends ViewHolder {

        ViewHolderForBusinessCard(View itemView) {
            super( itemView );

        }

        @Override
        public void setData() {
            int index = getAdapterPosition();
            FolderContent file = files.get(index);

            txtFilename.setText( file.getName() );
            ivImage.setImageBitmap( Storage.loadBitmap(file.getFile()) );
            ivImage.setColorFilter(null);
            if (selectedIndexes.get(index)) {
                selectedIndicator.setVisibility( View.VISIBLE );
            } else if (selectedIndicator != null) {
                selectedIndicator.setVisibility( View.INVISIBLE );
            }
        }
    }

    public void updateDocuments() {
        // Reloads for the current type, announces the directory, then clears the selection, since
        // its keys were positions in the list just replaced, and allows selecting again.
        if (type == 0) files = Storage.getScannedImages( currentWorkingDirectory );
        else if (type == 1) files = Storage.getBusinessCards();

        SteinbookBroadcaster.getInstance().onWorkingDirectoryChanged(getCurrentDirectory());

        selectedIndexes.clear();
        canSelectItems = true;
        notifyDataSetChanged();
    }

    private void updateDocumentsWithSearchQuery(String query) {
        // The search takes only the query, so results do not depend on the working directory;
        // selection is disabled because the positions belong to this temporary list.
        files = Storage.searchForFilesAndFolders( query );

        SteinbookBroadcaster.getInstance().onSearchResultsReady( files.size() );

        canSelectItems = false;
        selectedIndexes.clear();
        notifyDataSetChanged();
    }

    public String getCurrentDirectory() {
        return currentWorkingDirectory;
    }

    private void setCurrentWorkingDirectory(String currentWorkingDirectory) {
        this.currentWorkingDirectory = currentWorkingDirectory;
    }

    public void deleteSelectedItems() {
        // Deletes the files at the selected positions; the list itself is not reloaded here.
        Storage.deleteFiles( getSelectedItems().toArray(new File[0]) );
    }

    public List<File> getSelectedItems() {
        List<File> selectedItems = new ArrayList<>();

        for (int i = 0; i < selectedIndexes.size(); i++) {
            // Keys are positions in the current list, so they are only valid until the next
            // reload.
            File file = files.get(selectedIndexes.keyAt( i )).getFile();
            if (file != null) selectedItems.add(file);
        }

        return selectedItems;
    }

    public void clearSelectedIndexes() {
        selectedIndexes.clear();
        // updateDocuments clears the selection as well and rebroadcasts the directory.
        updateDocuments();
    }

    public void goOneFolderUp() {
        // The greedy pattern matches everything up to the last slash when at least one character
        // comes before it. "/A/B" matches "/A/", whose trailing slash is then dropped to give
        // "/A". "/A" does not match at all, so it falls back to the root "".
        String pattern = ".+/";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(getCurrentDirectory());

        if (m.find()) {
            setCurrentWorkingDirectory( m.group().replaceAll("/$", "") );
        } else {
            setCurrentWorkingDirectory( "" );
        }
        updateDocuments();

        SteinbookBroadcaster.getInstance().onWorkingDirectoryChanged(getCurrentDirectory());
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        updateDocumentsWithSearchQuery( query );
        // Returning false leaves the search view to its default handling after the list has been
        // replaced.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing changes nothing; results are only loaded on submit.
        return false;
    }

}
