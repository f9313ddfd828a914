/*
 * Acts as the entry screen: it makes sure of write access to external storage, then prepares
 * storage and forwards to the first real screen. On Lollipop and later it requests the permission
 * if it is missing, and on older versions it goes straight on. redirect sends the user to
 * SliderActivity while the stored slider flag is unset or true. Otherwise it sends them to
 * LoginActivity or MainActivity, depending on whether Firebase Auth has a current user. A denial
 * asks again while the system still offers a rationale; otherwise the user is sent to this app's
 * settings page.
 */
package de.lanlanix.steinbook.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;

import de.lanlanix.steinbook.APP;
import de.lanlanix.steinbook.R;
import de.lanlanix.steinbook.helpers.Shared;
import de.lanlanix.steinbook.helpers.Storage;

public class SplashActivity extends AppCompatActivity {
    /**
     * Request code that onRequestPermissionsResult matches to recognise this activity's own
     * permission request.
     */
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 1090;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                showPermissionDialog();
            } else {
                redirect();
            }
        } else {
            redirect();
        }
    }

    private void redirect() {
        // Reached only once the permission is granted or the check is skipped, so storage is set
        // up before any later screen uses it.
        Storage.initialize();

        SharedPreferences preferences = APP.getSharedPreferences();

        // Defaults to true, so a fresh install with no stored value shows the slider.
        boolean startupSliderIsEnabled = preferences.getBoolean(Shared.SHOW_STARTUP_SLIDER, true);
        Class targetClass = SliderActivity.class;

        if (!startupSliderIsEnabled) {
            targetClass = FirebaseAuth.getInstance().getCurrentUser() == null ? LoginActivity.class : MainActivity.class;
        }

        startActivity(new Intent(SplashActivity.this, targetClass));
        finish();
    }

    private void showPermissionDialog() {
        ActivityCompat.requestPermissions(
                SplashActivity.this,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                PERMISSION_WRITE_EXTERNAL_STORAGE );

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == PERMISSION_WRITE_EXTERNAL_STORAGE) {
            // An empty result array, which the system delivers when the request is interrupted, is
            // treated like a denial.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    redirect();
                } else {
                    showPermissionDialogWithCheckingRationale();
                }
            } else {
                showPermissionDialogWithCheckingRationale();
            }
        }

    }

    private void showPermissionDialogWithCheckingRationale()  {

        // True when the user denied earlier without choosing never to be asked again, so the
        // system dialog can still appear; false after a permanent denial, when only the settings
        // screen can grant it.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showPermissionDialog();
        } else {
            Toast.makeText(this, getResources().getString(R.string.please_give_permissions_message), Toast.LENGTH_SHORT).show();
            final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", this.getPackageName(), null));
            startActivity(intent);
            // The splash closes itself, so the permission check runs again only when this activity
            // is next created.
            finish();
        }

    }
}
