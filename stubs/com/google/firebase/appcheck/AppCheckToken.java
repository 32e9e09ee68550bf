// Stand-in for Firebase App Check's token: its string and when it expires.
package com.google.firebase.appcheck;

public abstract class AppCheckToken {

  public abstract String getToken();

  public abstract long getExpireTimeMillis();
}
