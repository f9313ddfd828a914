/*
 * Warps the photo to the four corners passed in the "points" extra and offers filtered versions of
 * the result to save. onCreate converts the PointEx array to OpenCV points, warps them with
 * DocumentProcessor.Perspective into originalMat, and sizes the preview to screen width at the
 * warped aspect ratio. It then fills bitmaps before returning: key 0 holds the unfiltered warp,
 * key 1 the document filter and key 2 the black-and-white filter. selectedFilter is the key shown
 * in the preview, adjusted by the slider and saved by the finish button. Saving asks for a name,
 * writes through Storage and, on success, returns to MainActivity.
 */
package de.lanlanix.steinbook.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import de.lanlanix.steinbook.APP;
import de.lanlanix.steinbook.R;
import de.lanlanix.steinbook.adapters.FilterAdapter;
import de.lanlanix.steinbook.helpers.DialogFactory;
import de.lanlanix.steinbook.helpers.DialogModel;
import de.lanlanix.steinbook.helpers.DialogModelFactory;
import de.lanlanix.steinbook.helpers.DocumentProcessor;
import de.lanlanix.steinbook.helpers.PointEx;
import de.lanlanix.steinbook.helpers.Storage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Point;

public class FilterActivity extends AppCompatActivity {
    ImageView ivPreview, ivFilterSettings;
    RecyclerView rvFilters;
    SeekBar sbFilterSetting;
    Bitmap originalBitmap;
    /**
     * Stays empty unless exactly four points arrive, and is passed to the warp either way.
     */
    private Point[] points = new Point[0];
    private Mat originalMat;
    /**
     * Keys 0 to 2 are the filter numbers, and an adapter position is used directly as a key.
     */
    private SparseArray<Bitmap> bitmaps;
    private int selectedFilter = 0;
    private boolean isFilterSliderActive;
    private ProgressDialog progressDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        PointEx[] pts = new PointEx[0];
        // Without extras, or with a null value under the key, pts stays null or empty and points
        // remains empty.
        if(getIntent().getExtras() != null)
            pts = (PointEx[])getIntent().getExtras().getSerializable("points");

        if(pts != null && pts.length == 4) {
            points = new Point[pts.length];
            for(int i = 0; i < pts.length; i++) {
                points[i] = new Point(pts[i].x, pts[i].y);
            }
        }

        ivPreview = findViewById(R.id.ivPreview);
        ivFilterSettings = findViewById(R.id.ivFilterSettings);
        rvFilters = findViewById(R.id.rvFilters);
        sbFilterSetting = findViewById(R.id.sbFilterSetting);
        sbFilterSetting.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                switch(selectedFilter) {
                    case 1:
                        generateDocumentFilter(progress);
                    case 2:
                        generateBlackAndWhiteFilter(progress);
                        break;
                }

                // Repaints from the map, because the selected filter's bitmap may have just been
                // replaced at its key.
                ivPreview.setImageBitmap(bitmaps.get(selectedFilter));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        originalMat = DocumentProcessor.Perspective.getInstance(points).warp();
        // Example: a 1000 x 1500 warp gives a ratio of 0.667, so on a 1080 px wide screen the
        // preview is 1080 x 1620.
        float matAspectRatio = (float)originalMat.cols() / (float)originalMat.rows();
        ivPreview.getLayoutParams().width = APP.getScreenSize().x;
        ivPreview.getLayoutParams().height = (int)(APP.getScreenSize().x / matAspectRatio);
        ivPreview.invalidate();

        // Indeterminate dialog; onFiltersCreated dismisses it once all three bitmaps exist.
        progressDialog = ProgressDialog.show(this, getString(R.string.loading), getString(R.string.please_wait), true);

        // Blank ARGB_8888 bitmap of the warp's size, used only as a template to copy, because
        // matToBitmap needs a target with the Mat's width and height.
        originalBitmap = Bitmap.createBitmap(originalMat.cols(), originalMat.rows(), Bitmap.Config.ARGB_8888);
        bitmaps = new SparseArray<>();
        generateFilteredImages();
    }

    @Override
    protected void onResume() {
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        getWindow().getDecorView().setSystemUiVisibility(flags);
        super.onResume();
    }

    private void generateFilteredImages() {
        // Each slot gets its own copy, so filling one never overwrites another slot's pixels.
        Bitmap working = originalBitmap.copy(originalBitmap.getConfig(), false);
        Utils.matToBitmap(originalMat, working);
        bitmaps.put(0, working);

        // Level 50 matches the value the slider is reset to, so a fresh filter and the slider
        // agree.
        generateDocumentFilter(50);
        generateBlackAndWhiteFilter(50);

        onFiltersCreated();
    }

    private void generateDocumentFilter(int level) {
        // Each call starts from originalMat, so levels don't stack, and it replaces whatever key 1
        // held.
        DocumentProcessor.Filter filter = DocumentProcessor.Filter.getInstance(originalMat);
        Bitmap working = originalBitmap.copy(originalBitmap.getConfig(), false);
        Utils.matToBitmap(filter.documentFilter(level), working);
        bitmaps.put(1, working);
    }

    private void generateBlackAndWhiteFilter(int level) {
        DocumentProcessor.Filter filter = DocumentProcessor.Filter.getInstance(originalMat);
        Bitmap working = originalBitmap.copy(originalBitmap.getConfig(), false);
        Utils.matToBitmap(filter.blackAndWhiteFilter(level), working);
        bitmaps.put(2, working);
    }

    private void saveImage(final Bitmap bitmap) {
        final DialogModel dialogModel = DialogModelFactory.createSaveDialogModel(FilterActivity.this);
        dialogModel.setPositiveListener(new DialogModel.OnClickListener(dialogModel) {
            @Override
            protected void onDialogClick(DialogModel dialogModel, DialogInterface dialog) {
                EditText etField = dialogModel.getView().findViewById(R.id.etField);
                // The default name is "Scan-" plus the local date and time as yyyyMMdd-HHmmss. Any
                // non-empty entry replaces it as typed.
                String filename = "Scan-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault()).format(new Date());
                String enteredName = etField.getText().toString();
                if(enteredName.length() != 0) {
                    filename = enteredName;
                }

                // On failure the screen stays open so the user can try again.
                boolean isSaved = Storage.saveImage(bitmap, filename);
                if(!isSaved)
                    Toast.makeText(FilterActivity.this, getResources().getString(R.string.message_file_couldnt_saved), Toast.LENGTH_SHORT).show();
                else {
                    Toast.makeText(FilterActivity.this, getResources().getString(R.string.message_file_saved), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(FilterActivity.this, MainActivity.class);
                    // CLEAR_TOP closes activities above an existing MainActivity in the task, and
                    // finish also closes this one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        });

        Dialog dialog = DialogFactory.createFromModel(dialogModel).create();
        dialog.show();
    }

    public void onButtonClick(View view) {

        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;

            case R.id.btnFinish:
                // Saves whichever bitmap is on show; the plain warp is saved only when filter 0 is
                // selected.
                saveImage(bitmaps.get(selectedFilter));
                break;

            case R.id.ivFilterSettings:
                toggleFilterSlider();
                break;
        }
    }

    private void toggleFilterSlider() {
        isFilterSliderActive = !isFilterSliderActive;
        if(isFilterSliderActive) {
            ivFilterSettings.setColorFilter(getResources().getColor(R.color.colorPrimary));
            sbFilterSetting.setVisibility(View.VISIBLE);
        } else {
            ivFilterSettings.setColorFilter(getResources().getColor(R.color.white));
            // INVISIBLE rather than GONE keeps the bar's layout space, so the views around it
            // don't shift.
            sbFilterSetting.setVisibility(View.INVISIBLE);
        }
    }

    private void onFiltersCreated() {
        FilterAdapter filterAdapter = new FilterAdapter(this, bitmaps);
        filterAdapter.setOnItemSelectedListener(itemSelectedListener);
        rvFilters.setAdapter(filterAdapter);

        selectedFilter = 0;
        ivPreview.setImageBitmap(bitmaps.get(selectedFilter));

        progressDialog.dismiss();
    }

    /**
     * Switching to filter 1 or 2 rebuilds it at level 50 and drops any earlier slider level.
     * Filter 0 closes the slider and clears the icon's tint.
     */
    private FilterAdapter.OnItemSelectedListener itemSelectedListener = new FilterAdapter.OnItemSelectedListener() {
        @Override
        public void onItemClicked(int position) {
            selectedFilter = position;
            ivPreview.setImageBitmap(bitmaps.get(selectedFilter));
            switch(position) {
                case 1:
                    generateDocumentFilter(50);
                    break;
                case 2:
                    generateBlackAndWhiteFilter(50);
                    break;
                default:
                    if(isFilterSliderActive)
                        isFilterSliderActive = false;
                    sbFilterSetting.setVisibility(View.INVISIBLE);
                    ivFilterSettings.setColorFilter(null);
                    break;
            }

            // If the bar was not at 50, setProgress triggers onProgressChanged, which rebuilds the
            // selected filter at 50 again and repaints.
            sbFilterSetting.setProgress(50);
            // Shown again because the switch may have put a new bitmap at this key since the first
            // repaint.
            ivPreview.setImageBitmap(bitmaps.get(selectedFilter));
        }
    };

}
