/*
 * Robolectric tests of SplashActivity's routing at startup, plus one check of
 * FirebaseAuthError.getError. With the storage permission granted, the splash finishes and starts
 * the slider, login or main screen, depending on a stored preference and on whether a user is
 * signed in. Without the permission, it asks for it with request code 1090 and, depending on the
 * answer, asks again, opens the app settings or routes on. Every test begins from
 * TestSupport.freshStart, so no user, singleton or granted state leaks between tests.
 */
package de.lanlanix.steinbook;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;

import com.google.firebase.auth.FirebaseAuth;

import de.lanlanix.steinbook.activities.LoginActivity;
import de.lanlanix.steinbook.activities.MainActivity;
import de.lanlanix.steinbook.activities.SliderActivity;
import de.lanlanix.steinbook.activities.SplashActivity;
import de.lanlanix.steinbook.enums.FirebaseAuthError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    /**
     * The same name is denied, answered in the fake dialog reply and given a rationale flag, so
     * all three must match.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Before
    public void setUp() throws Exception {
        // Clears the FirebaseAuth singleton and other shared statics, grants the storage
        // permission and runs Storage.initialize before each test.
        TestSupport.freshStart();
    }

    /**
     * setup() drives the splash through create, start and resume. The splash must then be
     * finishing. Reading the next started activity takes that intent off the shadow's queue, so
     * each call reports one fresh launch.
     */
    private String startSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstStartWithPermissionMakesFoldersAndOpensSlider() {
        // File.delete only removes the folder if it is empty, and the isDirectory checks below
        // then show that the splash recreates both folders.
        new File(Environment.getExternalStorageDirectory(), "SteinBook/Documents").delete();

        assertEquals(SliderActivity.class.getName(), startSplash());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "SteinBook/Documents").isDirectory());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "SteinBook/Business Cards").isDirectory());
    }

    @Test
    public void afterTheSliderOpensLoginOrGallery() {
        // With the slider switched off, the next screen depends only on whether someone is signed
        // in.
        APP.getSharedPreferences().edit().putBoolean("SHOW_STARTUP_SLIDER", false).commit();
        assertEquals(LoginActivity.class.getName(), startSplash());

        // The stub completes this task at once and sets the current user, so the next splash
        // already sees a signed-in user. Seven characters passes the six-character minimum.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("anna@example.org", "secret1");
        assertEquals(MainActivity.class.getName(), startSplash());
    }

    /** Builds the splash without the permission and answers its request as the user would. */
    private SplashActivity answerRequest(int... results) {
        // Denied before the build, so the splash's first lifecycle pass finds the permission
        // missing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Robolectric records the permission request as an activity started for a result, carrying
        // the splash's own request code.
        ShadowActivity.IntentForResult request = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(1090, request.requestCode);
        // Mirrors the extras of the system permission dialog's reply, from which the activity
        // builds its onRequestPermissionsResult call.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(splash).receiveResult(request.intent, Activity.RESULT_OK, answer);
        return splash;
    }

    @Test
    public void refusedPermissionIsAskedAgainWhileRationaleMayShow() {
        // A rationale that may still be shown means the user refused without blocking further
        // requests, so the splash stays open and silently asks again.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        SplashActivity splash = answerRequest(PackageManager.PERMISSION_DENIED);

        assertFalse(splash.isFinishing());
        assertNull(ShadowToast.getLatestToast());
        assertEquals(1090, shadowOf(splash).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void blockedPermissionOpensTheAppSettingsAndCloses() {
        // An answer with no results and no rationale flag takes the blocked path: a toast, the
        // settings screen for this package, and the splash finishing.
        SplashActivity splash = answerRequest();

        assertEquals(splash.getString(R.string.please_give_permissions_message), ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:de.lanlanix.steinbook", settings.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void grantedPermissionRoutesOn() {
        // A granted answer continues the normal route. On a fresh start that is the slider, as in
        // the first test.
        SplashActivity splash = answerRequest(PackageManager.PERMISSION_GRANTED);

        assertEquals(SliderActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void authErrorCodesMapToTheirConstantsAndUnknownToInvalid() {
        assertEquals(FirebaseAuthError.ERROR_WEAK_PASSWORD, FirebaseAuthError.getError("ERROR_WEAK_PASSWORD"));
        // The lookup is case-sensitive: the lowercase spelling matches no constant and falls back
        // to INVALID_ERROR.
        assertEquals(FirebaseAuthError.INVALID_ERROR, FirebaseAuthError.getError("error_weak_password"));
    }
}
