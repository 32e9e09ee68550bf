// Stand-in for Play Integrity's token request: the nonce and the cloud project number to attest with.
package attestation;

public final class AttestationRequest {

  private final String nonce;
  private final long projectNumber;

  private AttestationRequest(String nonce, long projectNumber) {
    this.nonce = nonce;
    this.projectNumber = projectNumber;
  }

  public static Builder builder() {
    return new Builder();
  }

  String getNonce() {
    return nonce;
  }

  long getProjectNumber() {
    return projectNumber;
  }

  public static final class Builder {

    private String nonce;
    private long projectNumber;

    private Builder() {}

    public Builder setNonce(String nonce) {
      this.nonce = nonce;
      return this;
    }

    public Builder setProjectNumber(long projectNumber) {
      this.projectNumber = projectNumber;
      return this;
    }

    public AttestationRequest build() {
      return new AttestationRequest(nonce, projectNumber);
    }
  }
}
