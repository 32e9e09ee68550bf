// Stand-in for Play Integrity's token response: the integrity token.
package attestation;

public final class AttestationResponse {

  private final String token;

  AttestationResponse(String token) {
    this.token = token;
  }

  public String getToken() {
    return token;
  }
}
