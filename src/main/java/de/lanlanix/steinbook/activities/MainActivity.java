/*
 * Hosts the tabbed gallery screen: a ViewPager of gallery fragments with tabs, a toolbar menu for
 * search, new folder, delete and share, and a floating button that opens the camera. Fragments
 * report back through the broadcast listener callbacks. The activity uses them to keep the menu
 * items, button and title in step with the selection count and the current folder, which it caches
 * in selectedIndexesCount and currentWorkingDirectory. Search, folder navigation and the camera's
 * target folder are tied to the first tab's adapter. Delete, new folder and share act on the
 * adapter of whichever tab is showing.
 */
package de.lanlanix.steinbook.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.Toast;

import com.itextpdf.text.Document;
import com.itextpdf.text.Jpeg;
import com.itextpdf.text.pdf.PdfWriter;

import de.lanlanix.steinbook.R;
import de.lanlanix.steinbook.adapters.GalleryAdapter;
import de.lanlanix.steinbook.adapters.GalleryPagerAdapter;
import de.lanlanix.steinbook.fragments.GalleryFragment;
import de.lanlanix.steinbook.helpers.DialogFactory;
import de.lanlanix.steinbook.helpers.DialogModel;
import de.lanlanix.steinbook.helpers.DialogModelFactory;
import de.lanlanix.steinbook.helpers.Shared;
import de.lanlanix.steinbook.helpers.Storage;
import de.lanlanix.steinbook.interfaces.BroadcastListener;
import de.lanlanix.steinbook.interfaces.SteinbookBroadcaster;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity
        extends AppCompatActivity
        implements View.OnClickListener, ViewPager.OnPageChangeListener, BroadcastListener {

    private static final String TAG = "MainActivity";
    /**
     * Request code handed to startActivityForResult for every share chooser this activity opens.
     */
    private static final int REQUEST_SHARE = 4369;

    private FloatingActionButton fab;
    private ActionBar actionBar;
    private MenuItem actionSearch;
    private MenuItem actionCreateFolder;
    private MenuItem actionDelete;
    private MenuItem actionShare;
    private SearchView searchView;
    /**
     * Set when the user closes the search view; while true, onWorkingDirectoryChanged leaves the
     * query and the search view's state alone.
     */
    private boolean searchClosedManually;

    private GalleryPagerAdapter galleryAdapter;
    private SparseBooleanArray selectedIndexes;
    /**
     * Number of entries in the last selection reported by onItemSelected, reset to zero whenever
     * the folder changes; back handling, sharing and menu visibility all branch on it.
     */
    private int selectedIndexesCount = 0;
    private ViewPager vpGallery;
    private TabLayout tabLayout;

    /**
     * An empty string means the top level, where the gallery starts; the merged PDF takes its
     * name from it.
     */
    private String currentWorkingDirectory = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Setup the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);

        // Setup the floating action button
        fab = findViewById(R.id.fab);
        // Hidden at start because the first tab begins at the top level, where no camera button is
        // offered; onWorkingDirectoryChanged and onPageSelected toggle it later.
        fab.setOnClickListener(this);
        fab.hide();

        galleryAdapter = new GalleryPagerAdapter(getSupportFragmentManager());

        // Setup the view pager
        vpGallery = findViewById(R.id.vpGallery);
        vpGallery.addOnPageChangeListener(this);
        vpGallery.setAdapter(galleryAdapter);

        // Setup the tab layout
        tabLayout = findViewById(R.id.tabLayout);
        // The pager already has its adapter at this point, so the tabs are built from its pages.
        tabLayout.setupWithViewPager(vpGallery);

        // Read last; onWorkingDirectoryChanged returns early while this is still null.
        actionBar = getSupportActionBar();
    }

    /**
     * Stays 0 until the first onResume completes, then 1, so the refresh in onResume is skipped on
     * the first start, when the fragments were only just created.
     */
    private int lastState = 0;

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so gallery callbacks reach the activity only
        // while it is in the foreground.
        SteinbookBroadcaster.getInstance().register(this);
        if (lastState == 1) {
            // When coming back, refresh every gallery fragment and reset the activity's state.
            for (int i = 0; i < galleryAdapter.getFragments().size(); i++) {
                // First update documents in the gallery adapter.
                galleryAdapter.getFragments().get(i).getAdapter().updateDocuments();
                // Then reset certain design properties of the fragment.
                galleryAdapter.getFragments().get(i).onWorkingDirectoryChanged(galleryAdapter.getFragments().get(i).getAdapter().getCurrentDirectory());
                // Then, simulate the working directory changed callback for the activity too.
                onWorkingDirectoryChanged(galleryAdapter.getFragments().get(0).getAdapter().getCurrentDirectory());
            }
        }
        lastState = 1;
    }

    @Override
    protected void onPause() {
        super.onPause();
        SteinbookBroadcaster.getInstance().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_gallery, menu);

        searchView = (SearchView) menu.findItem(R.id.app_bar_search).getActionView();
        // Query text goes only to the first tab's adapter, so search always filters that tab.
        searchView.setOnQueryTextListener(this.galleryAdapter.getFragments().get(0).getAdapter());
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Creating a folder is not offered while the search field has focus.
                    actionCreateFolder.setVisible(false);
                }
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchClosedManually = true;
                GalleryAdapter adapter = galleryAdapter.getFragments().get(0).getAdapter();
                // Restores the create-folder item only at the top level and reloads the unfiltered
                // documents; returning false keeps the default close handling of the SearchView.
                actionCreateFolder.setVisible(adapter.getCurrentDirectory().length() == 0);
                adapter.updateDocuments();
                return false;
            }
        });

        // Items are taken by position, so the order in menu_gallery must stay search, new folder,
        // delete, share for these fields to match.
        actionSearch = menu.getItem(0);
        actionCreateFolder = menu.getItem(1);
        actionDelete = menu.getItem(2);
        actionShare = menu.getItem(3);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_new_folder) {
            final DialogModel dialog = DialogModelFactory.createNewFolderDialogModel(this);
            dialog.setPositiveListener(new DialogModel.OnClickListener(dialog) {
                @Override
                protected void onDialogClick(DialogModel model, DialogInterface dialogInterface) {
                    // The adapter is looked up at click time, so the folder is created in
                    // whichever tab is showing when the user confirms.
                    GalleryAdapter adapter = galleryAdapter.getFragments().get(vpGallery.getCurrentItem()).getAdapter();
                    EditText field = model.getView().findViewById(R.id.etField);
                    // A false result only triggers a toast; the list is reloaded and the dialog
                    // dismissed in either case.
                    boolean success = Storage.createFolder(adapter.getCurrentDirectory(), field.getText().toString());
                    if (!success) {
                        Toast.makeText(model.getContext(), "Folder couldn't be created.", Toast.LENGTH_SHORT).show();
                    }
                    adapter.updateDocuments();
                    dialogInterface.dismiss();
                }
            });
            DialogFactory.createFromModel(dialog).show();
        }
        if (id == R.id.action_delete) {
            final DialogModel dialog = DialogModelFactory.createDeleteItemsDialogModel(this);
            dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    GalleryAdapter adapter = galleryAdapter.getFragments().get(vpGallery.getCurrentItem()).getAdapter();
                    adapter.deleteSelectedItems();
                    adapter.updateDocuments();
                }
            });
            DialogFactory.createFromModel(dialog).show();
        }
        if (id == R.id.action_share) {
            // With a selection, only the selected files of the current tab are shared; with none,
            // every file in the current working directory is.
            if (selectedIndexesCount > 0) {
                shareSelectedItems(galleryAdapter.getFragments().get(vpGallery.getCurrentItem()).getAdapter().getSelectedItems());
            } else {
                shareSelectedItems(Storage.getFileListOfDirectoryAsFile(currentWorkingDirectory));
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shares nothing for an empty list and a single file as a JPEG. Two or more files are merged
     * into one PDF with one image per page, so three selected scans in directory "Trip" become a
     * three-page "Trip.pdf" in the documents directory.
     */
    private void shareSelectedItems(List<File> selectedItems) {

        // Don't share on empty selection
        if (selectedItems.size() == 0) {
            return;
        }

        // If only one item selected, share the item
        if (selectedItems.size() == 1) {
            shareSelectedItem(selectedItems.get(0));
            return;
        }

        // Otherwise merge selected items.
        try {
            File f = new File(Storage.getDocumentsDirectory(), currentWorkingDirectory.concat(".pdf"));
            FileOutputStream fos = new FileOutputStream(f);
            Document document = new Document();
            // Removes the default page margins around the added images.
            document.setMargins(0f, 0f, 0f, 0f);
            // The writer must be attached before open(), or the document has no output to write
            // into.
            PdfWriter.getInstance(document, fos);
            document.open();
            for (File file : selectedItems) {
                document.add(new Jpeg(Storage.loadJpeg(file)));
            }
            // close() finishes the PDF and writes it out; the share intent is built only after
            // that.
            document.close();

            // The authority must match a FileProvider declared for the app; getUriForFile throws
            // for a file outside that provider's configured paths, which ends in the catch below.
            Uri uri = FileProvider.getUriForFile(this, "de.lanlanix.steinbook.provider", f);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("application/pdf");

            startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.action_share)), REQUEST_SHARE);

        } catch (Exception e) {
            // Any failure, from loading an image to building the URI, is only logged; the user
            // gets no message.
            Log.i(TAG, String.valueOf(e.getMessage()));
        }

    }

    /**
     * Shares one file as image/jpeg through the same provider authority and chooser as the merged
     * PDF.
     */
    private void shareSelectedItem(File file) {
        try {
            Uri uri = FileProvider.getUriForFile(this, "de.lanlanix.steinbook.provider", file);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/jpeg");

            startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.action_share)), REQUEST_SHARE);
        } catch (Exception e) {
            Log.i(TAG, String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fab) {
            // Update the working directory to the one currently shown in the GalleryAdapter.
            if (vpGallery.getCurrentItem() == 0) {
                // Only the first tab browses folders, so only there is the shared working
                // directory taken from its adapter.
                Shared.WORKING_DIRECTORY = galleryAdapter.getFragments().get(0).getAdapter().getCurrentDirectory();
            }
            // The index of the tab that is showing is stored as the new document type before the
            // camera screen starts.
            Shared.NEW_DOCUMENT_TYPE = vpGallery.getCurrentItem();
            startActivity(new Intent(this, CameraActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        GalleryAdapter adapter = galleryAdapter.getFragments().get(vpGallery.getCurrentItem()).getAdapter();
        // Back unwinds one layer at a time: an open search first, then a selection, then one
        // folder level on the first tab, and only after that does it leave the activity.
        if (!searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.setIconified(true);
        } else if (selectedIndexesCount > 0) {
            adapter.clearSelectedIndexes();
        } else if (vpGallery.getCurrentItem() == 0 && adapter.getCurrentDirectory().length() > 0) {
            adapter.goOneFolderUp();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {

        // An open search is closed instead of navigating; otherwise the first tab moves up one
        // folder. Both paths return false, reporting that no up navigation to a parent activity
        // took place.
        if (!searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.setIconified(true);
            return false;
        }

        if (vpGallery.getCurrentItem() == 0) {
            galleryAdapter.getFragments().get(0).getAdapter().goOneFolderUp();
        }
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Always jump one folder up when the selection changes.
        galleryAdapter.getFragments().get(0).getAdapter().goOneFolderUp();

        // On tab 0 the camera icon is set but the button stays hidden until a folder is opened;
        // tab 1 always shows the add button.
        if (position == 0) {
            actionCreateFolder.setVisible(true);
            actionSearch.setVisible(true);
            fab.setImageResource(R.drawable.ic_camera_alt);
            fab.hide();
        } else if (position == 1) {
            actionCreateFolder.setVisible(false);
            actionSearch.setVisible(false);
            fab.setImageResource(R.drawable.ic_add);
            fab.show();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onItemSelected(SparseBooleanArray selectedIndexes) {
        this.selectedIndexes = selectedIndexes;
        // The count is taken as the number of entries in the array.
        selectedIndexesCount = selectedIndexes.size();
        if (vpGallery.getCurrentItem() == 0) {
            // Search and new folder are managed only on the first tab, and new folder also needs
            // the top level.
            actionSearch.setVisible(selectedIndexesCount == 0);
            actionCreateFolder.setVisible(selectedIndexesCount == 0 && currentWorkingDirectory.length() == 0);
        }
        actionDelete.setVisible(selectedIndexesCount > 0);
        if (getSupportActionBar() != null) {
            // The title reflects the count; for example, three selected items pass 3 into the
            // more_items_selected format string.
            if (selectedIndexesCount == 1) {
                getSupportActionBar().setTitle(R.string.one_item_selected);
            } else if (selectedIndexesCount > 1) {
                getSupportActionBar().setTitle(getResources().getString(R.string.more_items_selected, selectedIndexesCount));
            } else {
                getSupportActionBar().setTitle(R.string.app_name);
            }
        }
    }

    @Override
    public void onSearchResultsReady(int countResult) {

    }

    @Override
    public void onWorkingDirectoryChanged(String path) {
        // Callbacks can arrive before onCreate has stored the action bar; nothing is updated then.
        if (actionBar == null) {
            return;
        }
        if (!searchClosedManually) {
            searchView.setQuery("", false);
            searchView.setIconified(true);
        }
        // The up arrow and the camera button appear only inside a folder: path "Trip" shows both,
        // while the top level hides both.
        actionBar.setDisplayHomeAsUpEnabled(path.length() > 0);
        if (path.length() > 0) {
            fab.show();
        } else {
            fab.hide();
        }
        if (vpGallery.getCurrentItem() == 0) {
            // The selection is dropped below, so search, hidden while items were selected, is
            // offered again.
            actionSearch.setVisible(true);
            actionCreateFolder.setVisible(path.length() == 0);
            // Share is offered on this tab only inside a folder.
            actionShare.setVisible(path.length() != 0);
        }
        actionDelete.setVisible(false);
        // The title comes from the adapter of the tab that is showing, not from the path argument.
        updateActionBarTitle(galleryAdapter.getFragments().get(vpGallery.getCurrentItem()).getAdapter().getCurrentDirectory());
        // A folder change ends any selection, so the cached count is cleared along with the delete
        // item.
        selectedIndexesCount = 0;
        currentWorkingDirectory = path;
    }

    /**
     * Shows the last path segment as the title and falls back to the app name for the top level or
     * a path without a slash. The greedy pattern needs at least one character after the slash it
     * uses. "Trip/Day1" gives "Day1". "Trip/Day1/" backtracks to the earlier slash and captures
     * "Day1/", and the trailing slash is then stripped to "Day1". "Trip" does not match and keeps
     * the app name.
     */
    private void updateActionBarTitle(String path) {
        if (path.length() > 0) {
            Pattern pattern = Pattern.compile(".*/(.+)");
            Matcher matcher = pattern.matcher(path);
            if (matcher.find()) {
                String lastFolder = matcher.group(1);
                lastFolder = lastFolder.replaceAll("/$", "");
                actionBar.setTitle(lastFolder);
            } else {
                actionBar.setTitle(R.string.app_name);
            }
        } else {
            actionBar.setTitle(R.string.app_name);
        }
    }
}
