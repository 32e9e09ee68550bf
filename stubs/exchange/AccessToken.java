// Replacement for App Check's token made from the server's answer: expires its ttl from now.
package exchange;

import com.google.firebase.appcheck.AppCheckToken;

public final class AccessToken extends AppCheckToken {

  private final String token;
  private final long expireTimeMillis;

  private AccessToken(String token, long expireTimeMillis) {
    this.token = token;
    this.expireTimeMillis = expireTimeMillis;
  }

  /** The ttl is whole seconds followed by "s", as the server answers it. */
  public static AccessToken fromResponse(TokenResponse response) {
    String ttl = response.getTtl();
    long seconds = Long.parseLong(ttl.substring(0, ttl.length() - 1));
    return new AccessToken(response.getToken(), System.currentTimeMillis() + seconds * 1000);
  }

  @Override
  public String getToken() {
    return token;
  }

  @Override
  public long getExpireTimeMillis() {
    return expireTimeMillis;
  }
}
