/*
 * Shows the image file passed in the launching intent's extras under "file". The user can delete
 * it after confirmation, or share it from a bottom sheet as either a JPEG or a one-page PDF. The
 * sheet's item listener turns the tapped position into a share format and calls the matching share
 * method, which opens a system chooser with REQUEST_SHARE. When that chooser returns,
 * onActivityResult asks Storage to delete temporary PDF files.
 */
package de.lanlanix.steinbook.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.itextpdf.text.Document;
import com.itextpdf.text.Jpeg;
import com.itextpdf.text.pdf.PdfWriter;

import de.lanlanix.steinbook.R;
import de.lanlanix.steinbook.enums.ShareFileFormat;
import de.lanlanix.steinbook.fragments.ShareBottomSheet;
import de.lanlanix.steinbook.helpers.Storage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShowImageActivity extends AppCompatActivity {

    private static final String TAG = "ShowImageActivity";
    /**
     * Request code that onActivityResult checks before running the PDF cleanup.
     */
    private static final int REQUEST_SHARE = 4369;

    private File file;
    private AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
            // The tapped row position is mapped to a format by ShareFileFormat.from; a position
            // that maps to neither PDF nor JPEG does nothing.
            switch (ShareFileFormat.from(i)) {
                case PDF:
                    shareFileAsPDF();
                    break;
                case JPEG:
                    shareFileAsJPEG();
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        // Without extras the activity keeps its bare layout; a null "file" extra closes it
        // instead.
        if (this.getIntent().getExtras() == null) {
            return;
        }
        file = (File) this.getIntent().getExtras().getSerializable("file");

        if (file == null) {
            finish();
            return;
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(file.getName());

        ImageView imageView = findViewById(R.id.showImage);

        Bitmap bitmap = Storage.loadBitmap(file);

        imageView.setImageBitmap(bitmap);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow behaves like the back button.
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Click handler for the delete and share buttons. The file is deleted and the activity closed
     * only after the dialog's positive button; cancel leaves the file untouched.
     */
    public void onButtonClick(View view) {
        if (view.getId() == R.id.action_delete) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light_Dialog_Alert));
            builder.setTitle(R.string.delete_file_title)
                    .setMessage(R.string.confirm_delete_file)
                    .setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Storage.deleteFile(file);
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null);
            builder.show();
        }
        if (view.getId() == R.id.action_share) {

            ShareBottomSheet sheet = new ShareBottomSheet();
            sheet.setActionSheetListener(mClickListener);
            sheet.show(getSupportFragmentManager(), sheet.getTag());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SHARE) {
            // Runs for any result code, so temporary PDFs are cleared whether the share was
            // completed or cancelled.
            Storage.deleteTempPDFFiles();
        }
    }

    /**
     * Wraps the image as the only page of a zero-margin PDF named after it in the documents
     * directory, so "page1.jpg" becomes "page1.pdf", then shares it as application/pdf. Failures
     * are only logged.
     */
    private void shareFileAsPDF() {
        try {
            String name = getFileNameWithoutExtension(file.getName()) + ".pdf";
            File f = new File(Storage.getDocumentsDirectory(), name);
            FileOutputStream fos = new FileOutputStream(f);
            Document document = new Document();
            document.setMargins(0f, 0f, 0f, 0f);
            PdfWriter.getInstance(document, fos);
            document.open();
            document.add(new Jpeg(Storage.loadJpeg(file)));
            document.close();

            Uri uri = FileProvider.getUriForFile(this, "de.lanlanix.steinbook.provider", f);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("application/pdf");

            startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.action_share)), REQUEST_SHARE);

        } catch (Exception e) {
            Log.i(TAG, String.valueOf(e.getMessage()));
        }
    }

    private void shareFileAsJPEG() {
        try {
            // Shares the image file itself as image/jpeg through the app's provider authority;
            // failures are only logged.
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

    /**
     * Returns everything before the last dot, or the whole name when no dot follows at least one
     * character. The greedy group gives "scan.v2" for "scan.v2.jpg", while "photo" and ".jpg" both
     * come back unchanged.
     */
    public String getFileNameWithoutExtension(String fileName) {
        Pattern pattern = Pattern.compile("(.+)\\.");
        Matcher matcher = pattern.matcher(fileName);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return fileName;
    }
}
