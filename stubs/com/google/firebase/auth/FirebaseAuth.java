/*
 * Stand-in for the Firebase sign-in service (com.google.firebase:firebase-auth), which needs
 * Google's servers. Accounts live in memory for as long as the process; answers come as the real
 * com.google.android.gms.tasks.Task, already complete.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseAuth {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    /**
     * Created on first use without any FirebaseApp, unlike the real getInstance, which throws
     * IllegalStateException if the default app is not initialized.
     */
    private static FirebaseAuth instance;

    /** Password by e-mail address. */
    private final Map<String, String> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** ["password"] for a known address, [] otherwise; a malformed address fails. */
    public Task<SignInMethodQueryResult> fetchSignInMethodsForEmail(String email) {
        if (!EMAIL.matcher(email).matches()) {
            return fail("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
        }
        List<String> methods = new ArrayList<>();
        if (accounts.containsKey(email)) {
            methods.add(EmailAuthProvider.EMAIL_PASSWORD_SIGN_IN_METHOD);
        }
        return Tasks.forResult(new SignInMethodQueryResult(methods));
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (!EMAIL.matcher(email).matches()) {
            return fail("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
        }
        if (password.length() < 6) {
            return fail("ERROR_WEAK_PASSWORD", "The password must be 6 characters long or more.");
        }
        if (accounts.containsKey(email)) {
            return fail("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use.");
        }
        accounts.put(email, password);
        return signIn();
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!accounts.containsKey(email)) {
            return fail("ERROR_USER_NOT_FOUND", "There is no user with this email address.");
        }
        if (!accounts.get(email).equals(password)) {
            return fail("ERROR_WRONG_PASSWORD", "The password is invalid.");
        }
        return signIn();
    }

    private Task<AuthResult> signIn() {
        // Each sign-in stores a new, empty FirebaseUser, while the real user carries the account's
        // uid and e-mail.
        currentUser = new FirebaseUser();
        return Tasks.forResult(new AuthResult());
    }

    private static <T> Task<T> fail(String code, String message) {
        return Tasks.forException(new FirebaseAuthException(code, message));
    }
}
