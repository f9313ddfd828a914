/*
 * Stand-in for the signed-in user of the Firebase sign-in service; see FirebaseAuth.
 */
package com.google.firebase.auth;

public class FirebaseUser {
}
