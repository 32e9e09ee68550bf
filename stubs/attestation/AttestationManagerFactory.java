// Stand-in for Play Integrity's manager factory (a device service): makes the stand-in AttestationManager.
package attestation;

import android.content.Context;

public final class AttestationManagerFactory {

  private AttestationManagerFactory() {}

  public static AttestationManager create(Context context) {
    return new AttestationManager();
  }
}
