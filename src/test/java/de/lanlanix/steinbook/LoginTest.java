/*
 * Robolectric tests of LoginActivity's three-page ViewFlipper: page 0 asks for the address, page 1
 * registers and page 2 logs in. Pressing Enter on the address field looks it up, and the outcome
 * picks the page, with the address copied into that page's field. The tests make accounts directly
 * through FirebaseAuth.getInstance(), check the current user, and compare toasts with string
 * resources. A successful registration, login or skip starts MainActivity, and a failure starts
 * nothing.
 */
package de.lanlanix.steinbook;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.google.firebase.auth.FirebaseAuth;

import de.lanlanix.steinbook.activities.LoginActivity;
import de.lanlanix.steinbook.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private LoginActivity login;
    private ViewFlipper pages;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built, so each test begins without the state an earlier test
        // left behind.
        TestSupport.freshStart();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        pages = login.findViewById(R.id.vfLogin);
    }

    /**
     * Only sets the text; pressing the page's buttons is done separately with click.
     */
    private void type(int field, String text) {
        ((EditText) login.findViewById(field)).setText(text);
    }

    private String text(int field) {
        return ((EditText) login.findViewById(field)).getText().toString();
    }

    private void click(int button) {
        login.findViewById(button).performClick();
        // Idles after the click so the callbacks and toasts the button starts have run before the
        // assertions.
        TestSupport.idle();
    }

    /** Types the address on the first page and presses Enter. */
    private void enterEmail(String email) {
        type(R.id.etEmail_1, email);
        EditText field = login.findViewById(R.id.etEmail_1);
        // Sends both halves of an Enter key press, then idles so that the address lookup and its
        // page change are finished.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        TestSupport.idle();
    }

    private String started() {
        // getNextStartedActivity returns null when nothing was started, so this throws in that
        // case.
        return shadowOf(login).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void unknownAddressRegistersAndOpensTheGallery() {
        enterEmail("new@example.org");
        // An address with no account leads to the registration page with the address already
        // filled in.
        assertEquals(1, pages.getDisplayedChild());
        assertEquals("new@example.org", text(R.id.etEmail_2));

        type(R.id.etPassword_2, "secret1");
        type(R.id.etPasswordConfirm_2, "secret1");
        click(R.id.btnSignup);

        assertEquals(login.getString(R.string.registration_success_message), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), started());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void knownAddressLogsInAndOpensTheGallery() {
        // The account is made directly through FirebaseAuth before the lookup, so the address
        // counts as known and page 2 opens.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("anna@example.org", "secret1");
        enterEmail("anna@example.org");
        assertEquals(2, pages.getDisplayedChild());
        assertEquals("anna@example.org", text(R.id.etEmail_3));

        type(R.id.etPassword_3, "wrong12");
        click(R.id.btnLogin);
        assertEquals(login.getString(R.string.error_invalid_credential), ShadowToast.getTextOfLatestToast());
        // A wrong password shows its toast and starts no activity.
        assertNull(shadowOf(login).getNextStartedActivity());

        type(R.id.etPassword_3, "secret1");
        click(R.id.btnLogin);
        assertEquals(login.getString(R.string.successfully_logged_in), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), started());
    }

    @Test
    public void failedLookupClosesTheLoadingDialog() {
        // A malformed address makes the lookup fail. The loading dialog must be dismissed and the
        // flipper must stay on page 0.
        enterEmail("not-an-address");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, pages.getDisplayedChild());
    }

    @Test
    public void differentPasswordsMakeNoAccount() {
        enterEmail("new@example.org");
        type(R.id.etPassword_2, "secret1");
        type(R.id.etPasswordConfirm_2, "secret2");
        click(R.id.btnSignup);

        assertEquals(login.getString(R.string.password_not_matched), ShadowToast.getTextOfLatestToast());
        // Different passwords are refused before any account is made, so no user is signed in.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registerErrorsShowTheirMessages() {
        // Each row holds an address, a password typed into both fields, and the name of the string
        // resource the toast must show.
        String[][] cases = {
                {"new@example.org", "short", "error_weak_password"},
                {"not-an-address", "secret1", "email_invalid_format"},
                {"anna@example.org", "secret1", "error_email_in_use"},
        };
        // anna's account already exists with another password, so the third row fails with
        // error_email_in_use.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("anna@example.org", "secret9");
        for (String[] c : cases) {
            // Each round shows page 1 again and fills its fields directly, without going through
            // the address lookup.
            pages.setDisplayedChild(1);
            type(R.id.etEmail_2, c[0]);
            type(R.id.etPassword_2, c[1]);
            type(R.id.etPasswordConfirm_2, c[1]);
            click(R.id.btnSignup);
            // getIdentifier turns the resource name into its id at runtime; it returns 0 for an
            // unknown name, and getString then throws.
            int message = login.getResources().getIdentifier(c[2], "string", login.getPackageName());
            assertEquals(login.getString(message), ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void backButtonsReturnToTheFirstPageAndSkipOpensTheGallery() {
        pages.setDisplayedChild(1);
        // The back button on the registration page and the one on the login page both return to
        // page 0.
        click(R.id.btnGoBack_2);
        assertEquals(0, pages.getDisplayedChild());
        pages.setDisplayedChild(2);
        click(R.id.btnGoBack_3);
        assertEquals(0, pages.getDisplayedChild());

        // Skip starts the gallery without an account and finishes the login screen.
        click(R.id.btnSkip);
        assertEquals(MainActivity.class.getName(), started());
        assertTrue(login.isFinishing());
    }
}
