// Stand-in for Firebase Authentication: GoogleAuthProvider, a credential from a Google sign-in.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    private GoogleAuthProvider() {
    }

    /** The tokens are not checked: there is no server to check them with. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential();
    }
}
