/*
 * Signs the user in or up with email and password through Firebase Auth, or lets them skip, before
 * opening MainActivity. The ViewFlipper holds a first page asking for an email, a register page
 * and a login page. Pressing Enter on the first page looks up the email's sign-in methods and
 * picks the next page. registerUser and loginUser send the request. Their callbacks either open
 * MainActivity and finish, or turn a FirebaseAuthException code into a message through
 * FirebaseAuthError. One progress dialog is shared: each request shows it and its callback
 * dismisses it first.
 */
package de.lanlanix.steinbook.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.SignInMethodQueryResult;

import de.lanlanix.steinbook.R;
import de.lanlanix.steinbook.enums.FirebaseAuthError;

import java.util.List;

public class LoginActivity extends AppCompatActivity {

    private static final String TAG = "LoginActivity";
    /**
     * Child indices for vfLogin.setDisplayedChild; they must follow the order of the flipper's
     * children in the layout.
     */
    private final int
            FIRST_PAGE = 0,
            REGISTER_PAGE = 1,
            LOGIN_PAGE = 2;

    /**
     * The _1 field is read on the first page, the _2 fields on the register page and the _3 fields
     * on the login page, as the lookup and the two request methods show.
     */
    private EditText 
            etEmail_1, 
            etEmail_2,
            etPassword_2,
            etEmail_3,
            etPassword_3,
            etPasswordConfirm_2;
    
    private ViewFlipper vfLogin;
    private ProgressDialog dialog;
    /**
     * Set in onCreate before init, so every listener finds it ready.
     */
    private FirebaseAuth mAuth;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mAuth = FirebaseAuth.getInstance();
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init() {
        vfLogin = findViewById(R.id.vfLogin);
        etEmail_1 = findViewById(R.id.etEmail_1);
        etEmail_2 = findViewById(R.id.etEmail_2);
        etPassword_2 = findViewById(R.id.etPassword_2);
        etPasswordConfirm_2 = findViewById(R.id.etPasswordConfirm_2);
        etEmail_3 = findViewById(R.id.etEmail_3);
        etPassword_3 = findViewById(R.id.etPassword_3);
        dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.loading));

        etEmail_1.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Key listeners see both the down and the up event of one press, and testing
                // ACTION_UP sends a single lookup per Enter.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    dialog.show();
                    // Asynchronous: the page changes only in the callback, and the dialog stays up
                    // until then. The email is sent as typed, with no trimming.
                    mAuth.fetchSignInMethodsForEmail(etEmail_1.getText().toString()).addOnCompleteListener(new OnCompleteListener<SignInMethodQueryResult>() {
                        @Override
                        public void onComplete(@NonNull Task<SignInMethodQueryResult> task) {
                            // Dismissed whatever the outcome, so a failed lookup doesn't leave
                            // the screen blocked.
                            dialog.dismiss();
                            if (task.isSuccessful()) {
                                List<String> signInMethods = task.getResult().getSignInMethods();
                                // With no method list the first page stays and the user gets no
                                // message.
                                if(signInMethods == null) return;
                                else {
                                    int sizes = signInMethods.size();
                                    // More than one sign-in method also leaves the first page as
                                    // it is.
                                    if(sizes > 1) return;
                                    else if (sizes == 0) {
                                        // Copies the email so the register page starts filled in.
                                        etEmail_2.setText(etEmail_1.getText());
                                        vfLogin.setDisplayedChild(REGISTER_PAGE);
                                    }
                                    else {// sizes == 1 since we return when sizes > 1.
                                        // A single method other than email and password keeps the
                                        // user on the first page.
                                        if(signInMethods.get(0).equals(EmailAuthProvider.EMAIL_PASSWORD_SIGN_IN_METHOD)) {
                                            etEmail_3.setText(etEmail_1.getText());
                                            vfLogin.setDisplayedChild(LOGIN_PAGE);
                                        }
                                    }
                                }
                            }
                        }
                    });
                    
                }
                // Returning false leaves the key event unconsumed, so the field still handles it
                // as usual.
                return false;
            }
        });
    }
    public void onClickButton(View view) {
        switch (view.getId()) {
            // Both back buttons return to the email page, and text entered on the other pages is
            // kept.
            case R.id.btnGoBack_2:
            case R.id.btnGoBack_3:
                vfLogin.setDisplayedChild(FIRST_PAGE);
                break;

            case R.id.btnLogin:
                loginUser();
                break;
                
            case R.id.btnSignup:
                registerUser();
                break;

            case R.id.btnSkip:
                // Opens MainActivity without any sign-in, and finish removes this screen from the
                // back stack.
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
        }
    }

    private void registerUser() {
        // Shown before the password check, so the mismatch branch has to dismiss it itself.
        dialog.show();
        // Exact string comparison: two empty fields count as a match, and the request is sent.
        if(etPassword_2.getText().toString().equals(etPasswordConfirm_2.getText().toString())) {
            mAuth.createUserWithEmailAndPassword(etEmail_2.getText().toString(), etPassword_2.getText().toString()).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    dialog.dismiss();
                    if(task.isSuccessful()) {
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        finish();
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.registration_success_message), Toast.LENGTH_SHORT).show();
                    } else {
                        try{
                            // Rethrowing lets the catch map the Firebase error code to a message;
                            // any other failure, such as a lost connection, gets the general one.
                            if(task.getException() instanceof FirebaseAuthException) throw (FirebaseAuthException) task.getException();
                            else Toast.makeText(LoginActivity.this, getResources().getString(R.string.invalid_error_message), Toast.LENGTH_SHORT).show();
                        } catch (FirebaseAuthException exception) {
                            // getError turns the string error code into the app's enum for the
                            // switch below.
                            FirebaseAuthError error = FirebaseAuthError.getError(exception.getErrorCode());
                            // Only the codes named below set a message; for any other code the
                            // toast shows this empty text.
                            String message = "";
                            switch (error) {
                                case ERROR_WEAK_PASSWORD:
                                    message = getResources().getString(R.string.error_weak_password);
                                    break;

                                case ERROR_INVALID_EMAIL:
                                    message = getResources().getString(R.string.email_invalid_format);
                                    break;

                                // Invalid credential and wrong password share one message.
                                case ERROR_INVALID_CREDENTIAL:
                                case ERROR_WRONG_PASSWORD:
                                    message = getResources().getString(R.string.error_invalid_credential);
                                    break;

                                case ERROR_EMAIL_ALREADY_IN_USE:
                                    message = getResources().getString(R.string.error_email_in_use);
                                    break;
                                    
                                case INVALID_ERROR:
                                    message = getResources().getString(R.string.invalid_error_message);
                                    // Only this case logs the raw code, at info level.
                                    Log.i(TAG, String.format("Error code: %s",exception.getErrorCode()));
                                    break;
                            }
                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                            
                            
                        }
                    }
                }
            });
        } else {
            dialog.dismiss();
            Toast.makeText(this, getResources().getString(R.string.password_not_matched), Toast.LENGTH_SHORT).show();
            return;
        }
    }

    private void loginUser() {
        dialog.show();

        // Signs in with the login page's fields. The callback mirrors registerUser's, minus the
        // cases for a weak password and an email already in use.
        mAuth.signInWithEmailAndPassword(etEmail_3.getText().toString(), etPassword_3.getText().toString()).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                dialog.dismiss();
                if(task.isSuccessful()) {
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.successfully_logged_in), Toast.LENGTH_SHORT).show();
                } else {
                    try{
                        if(task.getException() instanceof FirebaseAuthException) throw (FirebaseAuthException) task.getException();
                        else Toast.makeText(LoginActivity.this, getResources().getString(R.string.invalid_error_message), Toast.LENGTH_SHORT).show();
                    } catch(FirebaseAuthException exception) {
                        // Only email-format and credential errors have their own messages here.
                        // The general case reuses the invalid-error text and logs nothing.
                        FirebaseAuthError error = FirebaseAuthError.getError(exception.getErrorCode());
                        String message = "";
                        switch (error) {
                            case ERROR_INVALID_EMAIL:
                                message = getResources().getString(R.string.email_invalid_format);
                                break;

                            case ERROR_WRONG_PASSWORD:
                            case ERROR_INVALID_CREDENTIAL:
                                message = getResources().getString(R.string.error_invalid_credential);
                                break;

                            case INVALID_ERROR:
                                message = getResources().getString(R.string.invalid_error_message);
                                break;
                        }
                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

}
