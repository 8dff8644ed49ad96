/*
 * signOut has an empty body here, unlike Firebase, which signs the user out.
 */
package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication, which is not served here (see README): sign-in is not
 * rebuilt, so there is never a signed-in user and signing out only ends the local session.
 */
public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public void signOut() {
    }
}
