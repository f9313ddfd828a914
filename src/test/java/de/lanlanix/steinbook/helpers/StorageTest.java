/*
 * Checks where Storage.saveImage writes. Documents go into the open folder under the documents
 * directory, business cards go straight into the business cards directory, and a name already
 * taken gets the suffix " 2".
 */
package de.lanlanix.steinbook.helpers;

import android.graphics.Bitmap;

import de.lanlanix.steinbook.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
    }

    @Test
    public void saveImageGoesToTheOpenFolderOrBusinessCardsAndATakenNameGetsTwo() {
        Bitmap page = Bitmap.createBitmap(4, 6, Bitmap.Config.ARGB_8888);
        // saveImage writes under the documents directory plus WORKING_DIRECTORY, so that subfolder
        // must already exist.
        new File(Storage.getDocumentsDirectory() + "/Trip").mkdir();
        Shared.WORKING_DIRECTORY = "/Trip";
        Shared.NEW_DOCUMENT_TYPE = Shared.TYPE_DOCUMENT;

        assertTrue(Storage.saveImage(page, "Scan"));
        // Scan.jpg already exists, so this second save goes to "Scan 2.jpg".
        assertTrue(Storage.saveImage(page, "Scan"));
        assertTrue(new File(Storage.getDocumentsDirectory() + "/Trip/Scan.jpg").isFile());
        assertTrue(new File(Storage.getDocumentsDirectory() + "/Trip/Scan 2.jpg").isFile());

        // For business cards the open folder plays no part, and the file lands at the top of that
        // directory.
        Shared.NEW_DOCUMENT_TYPE = Shared.TYPE_BUSINESS_CARD;
        assertTrue(Storage.saveImage(page, "Scan"));
        assertTrue(new File(Storage.getBusinessCardsDirectory() + "/Scan.jpg").isFile());
    }
}
