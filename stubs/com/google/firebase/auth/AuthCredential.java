// Stand-in for Firebase Authentication: AuthCredential, what a provider signs in with.
package com.google.firebase.auth;

public class AuthCredential {
    AuthCredential() {
    }
}
