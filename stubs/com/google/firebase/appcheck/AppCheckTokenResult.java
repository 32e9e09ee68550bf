// Stand-in for Firebase App Check's token result, as its token interop hands it out.
package com.google.firebase.appcheck;

public final class AppCheckTokenResult {

  private final String token;

  AppCheckTokenResult(String token) {
    this.token = token;
  }

  public String getToken() {
    return token;
  }
}
