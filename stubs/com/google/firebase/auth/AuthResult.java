/*
 * Stand-in for the result of a Firebase sign-in; see FirebaseAuth.
 */
package com.google.firebase.auth;

public class AuthResult {
}
