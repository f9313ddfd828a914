/*
 * Stand-in for Firebase's e-mail sign-in provider; see FirebaseAuth.
 */
package com.google.firebase.auth;

public class EmailAuthProvider {
    public static final String EMAIL_PASSWORD_SIGN_IN_METHOD = "password";
}
