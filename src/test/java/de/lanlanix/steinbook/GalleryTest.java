/*
 * Robolectric tests of the gallery in MainActivity. setUp writes a small tree of JPEGs, a text
 * file and folders into the documents and business-cards directories and only then starts the
 * activity, so the first listing already contains them. The helpers find each ViewPager page's
 * RecyclerView, force a layout so cells exist, and read cell names and the toolbar title. The
 * tests cover browsing in and out of folders, creating a folder, selecting and deleting,
 * searching, sharing as JPEG or PDF, keeping each page's content across a recreate, and viewing,
 * sharing and deleting a scan in ShowImageActivity.
 */
package de.lanlanix.steinbook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import de.lanlanix.steinbook.activities.MainActivity;
import de.lanlanix.steinbook.activities.ShowImageActivity;
import de.lanlanix.steinbook.fragments.ShareBottomSheet;
import de.lanlanix.steinbook.helpers.Storage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Path of the documents directory. It is read after freshStart, and every file the tests check
     * is built from it.
     */
    private String docs;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        docs = Storage.getDocumentsDirectory();
        TestSupport.jpeg(docs + "/Trip/beach.jpg");
        TestSupport.jpeg(docs + "/Trip/hotel.JPEG");
        // notes.txt is neither a folder nor a JPEG. The Trip listing counts three entries, the
        // folder and the two pictures, so this file is left out of it.
        new File(docs + "/Trip/notes.txt").createNewFile();
        new File(docs + "/Trip/Day 1").mkdirs();
        TestSupport.jpeg(docs + "/receipt.jpg");
        // Only this picture lives under the business-cards directory, and it is the single entry
        // on the gallery's second page.
        TestSupport.jpeg(Storage.getBusinessCardsDirectory() + "/anna.jpg");
        // setup() takes the activity through create, start and resume, so the pager and its lists
        // exist once it returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /**
     * Page 0 is the documents list and page 1 the business-cards list. This relies on the pager
     * holding its child views in page order.
     */
    private RecyclerView list(int page) {
        ViewPager pager = main.findViewById(R.id.vpGallery);
        return (RecyclerView) pager.getChildAt(page).findViewById(R.id.rvScans);
    }

    private View cell(int page, int position) {
        return cell(main, page, position);
    }

    /** The laid-out cell at position on the gallery's page. */
    static View cell(MainActivity main, int page, int position) {
        // Runs pending main-thread work first, so that a refresh of the adapter is finished before
        // the layout.
        TestSupport.idle();
        ViewPager pager = main.findViewById(R.id.vpGallery);
        RecyclerView list = pager.getChildAt(page).findViewById(R.id.rvScans);
        // A RecyclerView makes view holders only during layout, so it gets a fixed 480 by 4000
        // pass here. The height leaves room for every cell of these small listings.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // A position that was not laid out has no holder, so this throws instead of returning a
        // cell.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String name(int page, int position) {
        return ((TextView) cell(page, position).findViewById(R.id.txtFilename)).getText().toString();
    }

    private MenuItem searchItem() {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.app_bar_search);
    }

    private CharSequence title() {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getTitle();
    }

    @Test
    public void browsesFoldersFirstThenJpegsAndEntersAndLeavesAFolder() {
        // Root listing: the folder Trip first, then receipt.jpg. hotel.JPEG and beach.jpg sit
        // inside Trip and do not show here.
        assertEquals(2, list(0).getAdapter().getItemCount());
        assertEquals("Trip", name(0, 0));
        assertEquals("receipt.jpg", name(0, 1));
        TextView counts = cell(0, 0).findViewById(R.id.txtPageCount);
        assertEquals("1 folder 3 pages", counts.getText().toString());
        assertEquals(1, list(1).getAdapter().getItemCount());
        assertEquals("anna.jpg", name(1, 0));

        // Tapping a folder outside selection mode opens it and puts its name in the toolbar title.
        cell(0, 0).performClick();
        assertEquals("Trip", title().toString());
        assertEquals(3, list(0).getAdapter().getItemCount());
        assertEquals("Day 1", name(0, 0));
        // File cells show their date with the "since " prefix, which folder cells are not checked
        // for.
        assertTrue(((TextView) cell(0, 1).findViewById(R.id.txtCreationDate)).getText().toString().startsWith("since "));

        cell(0, 0).performClick();
        assertEquals("Day 1", title().toString());
        assertEquals(0, list(0).getAdapter().getItemCount());
        // An empty folder shows the tvNoDocuments view that is a sibling of the list.
        assertEquals(View.VISIBLE, ((ViewGroup) list(0).getParent()).findViewById(R.id.tvNoDocuments).getVisibility());
        // Up and back each go up one level, and at the root the title shows the app's name again.
        main.onSupportNavigateUp();
        assertEquals("Trip", title().toString());

        main.onBackPressed();
        assertEquals("Steinbook", title().toString());
        assertEquals(2, list(0).getAdapter().getItemCount());
    }

    private void longPress(int position) {
        cell(0, position).performLongClick();
    }

    private AlertDialog confirm() {
        // Clicks the positive button of the newest framework AlertDialog, then idles so the work
        // it starts is done before the assertions. The dialog is returned so that its title can be
        // checked.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        return dialog;
    }

    /** The intent inside the last chooser that the activity started. */
    private static Intent shared(android.app.Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call to shared reads the
        // next activity that was started.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT, and that inner intent carries
        // the type and stream.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void newFolderDialogMakesTheFolderAndATakenNameGetsTwo() {
        shadowOf(main).clickMenuItem(R.id.action_new_folder);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.enter_a_folder_header), shadowOf(dialog).getTitle().toString());
        ((EditText) dialog.findViewById(R.id.etField)).setText("Trip");
        // "Trip" is already taken in the documents root, so the new folder is created as "Trip 2".
        confirm();

        assertTrue(new File(docs + "/Trip 2").isDirectory());
        assertEquals(3, list(0).getAdapter().getItemCount());
        // The order of Trip and Trip 2 in the list is left open, so the test looks for the name in
        // either of the first two cells.
        assertTrue((name(0, 0) + name(0, 1)).contains("Trip 2"));
    }

    @Test
    public void selectsWithLongPressAndTapsThenDeletesWithContent() {
        longPress(1);
        assertEquals("1 item selected", title().toString());
        // The second child of the cell's bottomBar is the curtain that marks a selected cell.
        View curtain = ((ViewGroup) cell(0, 1).findViewById(R.id.bottomBar)).getChildAt(1);
        assertEquals(View.VISIBLE, curtain.getVisibility());
        // Back ends selection mode, brings back the app title and shows the search item again.
        main.onBackPressed();
        assertEquals("Steinbook", title().toString());
        assertTrue(searchItem().isVisible());

        longPress(1);
        // Once selection mode is on, taps toggle cells: Trip is added, removed and added again, so
        // two items are selected for the delete.
        cell(0, 0).performClick();
        assertEquals("2 items selected", title().toString());
        cell(0, 0).performClick();
        assertEquals("1 item selected", title().toString());
        cell(0, 0).performClick();

        shadowOf(main).clickMenuItem(R.id.action_delete);
        // A folder with content is among the selection, so the confirmation dialog uses the
        // delete_contents_title heading.
        assertEquals(main.getString(R.string.delete_contents_title), shadowOf(confirm()).getTitle().toString());

        assertFalse(new File(docs + "/Trip").exists());
        assertFalse(new File(docs + "/receipt.jpg").exists());
        assertEquals(0, list(0).getAdapter().getItemCount());
    }

    @Test
    public void searchListsMatchesUnderDocumentsAndClosingRestoresTheFolder() throws Exception {
        SearchView search = (SearchView) searchItem().getActionView();
        search.setIconified(false);
        // The query is searched across the whole documents tree, so "Day 1" inside Trip matches.
        // anna.jpg lies under business cards and does not show up.
        search.setQuery("a", true);

        assertEquals(2, list(0).getAdapter().getItemCount());
        assertEquals("Day 1", name(0, 0));
        assertEquals("beach.jpg", name(0, 1));
        // A long press on a search result does not start selection mode, so the title does not
        // change.
        longPress(1);
        assertEquals("Steinbook", title().toString());

        // Back closes the search view first and puts the root listing back in place.
        main.onBackPressed();
        assertTrue(search.isIconified());
        assertEquals(2, list(0).getAdapter().getItemCount());
        assertEquals("Trip", name(0, 0));

        // The Bills folder is made after the listing was built. The search still finds it, and
        // tapping that result opens it with its own title.
        TestSupport.jpeg(docs + "/Bills/power.jpg");
        cell(0, 0).performClick();
        search.setIconified(false);
        search.setQuery("Bills", true);
        cell(0, 0).performClick();
        assertEquals("Bills", title().toString());
        assertEquals("power.jpg", name(0, 0));
    }

    @Test
    public void sharesOneScanAsJpegSeveralAsOnePdfAndNoneAsTheWholeFolder() throws Exception {
        cell(0, 0).performClick();
        // Inside Trip, position 1 is beach.jpg, as the stream URI below confirms.
        longPress(1);
        shadowOf(main).clickMenuItem(R.id.action_share);
        Intent one = shared(main);
        assertEquals("image/jpeg", one.getType());
        // The file is shared through a content URI built from the provider authority and its path
        // under the steinbook directory.
        assertEquals("content://de.lanlanix.steinbook.provider/steinbook/Documents/Trip/beach.jpg",
                one.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // A second selected picture turns the share into a single PDF named after the open folder,
        // written next to it as Trip.pdf.
        cell(0, 2).performClick();
        shadowOf(main).clickMenuItem(R.id.action_share);
        assertEquals("application/pdf", shared(main).getType());
        assertEquals(2, new com.lowagie.text.pdf.PdfReader(docs + "/Trip.pdf").getNumberOfPages());

        // Removing both files leaves Trip with its two JPEGs and no earlier PDF before the
        // whole-folder share.
        new File(docs + "/Trip/notes.txt").delete();
        new File(docs + "/Trip.pdf").delete();
        // Back here ends the selection, leaving Trip open with nothing selected, so Share takes
        // the whole folder.
        main.onBackPressed();
        shadowOf(main).clickMenuItem(R.id.action_share);
        com.lowagie.text.pdf.PdfReader pdf = new com.lowagie.text.pdf.PdfReader(docs + "/Trip.pdf");
        assertEquals(2, pdf.getNumberOfPages());
        assertEquals(40f, pdf.getPageSize(1).getWidth(), 0.01f);
        assertEquals(60f, pdf.getPageSize(2).getHeight(), 0.01f);
    }

    /** Opens the viewer's share sheet and taps the option at position. */
    private static void shareOption(ShowImageActivity viewer, int position) {
        viewer.findViewById(R.id.action_share).performClick();
        TestSupport.idle();
        // The sheet is taken as the viewer's first support fragment, and its root view is a
        // ListView of options. Option 0 gives a PDF and option 1 a JPEG, as the test checks.
        ShareBottomSheet sheet = (ShareBottomSheet) viewer.getSupportFragmentManager().getFragments().get(0);
        ((ListView) sheet.getView()).performItemClick(null, position, position);
        TestSupport.idle();
    }

    @Test
    public void rotationKeepsEachPageItsOwnContent() {
        ((ViewPager) main.findViewById(R.id.vpGallery)).setCurrentItem(1);
        controller.recreate();
        // recreate builds a new activity instance, so the old reference would point at destroyed
        // views.
        main = controller.get();
        assertEquals("receipt.jpg", name(0, 1));
        assertEquals(1, list(1).getAdapter().getItemCount());
        assertEquals("anna.jpg", name(1, 0));
    }

    @Test
    public void viewsAScanThenSharesAndDeletesIt() {
        // Outside selection mode, tapping a file starts ShowImageActivity, which is then built
        // from that very intent.
        cell(0, 1).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), open.getComponent().getClassName());
        ShowImageActivity viewer = Robolectric.buildActivity(ShowImageActivity.class, open).setup().get();
        assertEquals("receipt.jpg", viewer.getSupportActionBar().getTitle().toString());

        shareOption(viewer, 0);
        // peek leaves the chooser in the queue for shared() to consume, and keeps it for
        // receiveResult below.
        Intent chooser = shadowOf(viewer).peekNextStartedActivity();
        assertEquals("application/pdf", shared(viewer).getType());
        assertTrue(new File(docs + "/receipt.pdf").exists());
        // The chooser's result makes the viewer delete the temporary receipt.pdf it wrote for the
        // share.
        shadowOf(viewer).receiveResult(chooser, android.app.Activity.RESULT_OK, null);
        assertFalse(new File(docs + "/receipt.pdf").exists());
        shareOption(viewer, 1);
        assertEquals("image/jpeg", shared(viewer).getType());

        viewer.findViewById(R.id.action_delete).performClick();
        // The viewer uses the support-library AlertDialog, which ShadowAlertDialog does not track,
        // so it is taken from ShadowDialog.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertFalse(new File(docs + "/receipt.jpg").exists());
        assertTrue(viewer.isFinishing());

        // Pausing and resuming the gallery makes it list the folder again, and now only Trip is
        // left at the root.
        controller.pause().resume();
        assertEquals(1, list(0).getAdapter().getItemCount());
    }
}
