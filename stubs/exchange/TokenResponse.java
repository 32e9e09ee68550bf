// Replacement for the App Check server's token answer: the token and its time to live ("<seconds>s").
package exchange;

public final class TokenResponse {

  private final String token;
  private final String ttl;

  TokenResponse(String token, String ttl) {
    this.token = token;
    this.ttl = ttl;
  }

  String getToken() {
    return token;
  }

  String getTtl() {
    return ttl;
  }
}
