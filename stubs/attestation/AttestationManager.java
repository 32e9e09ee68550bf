// Stand-in for Play Integrity's integrity manager (a device service): its token is the Base64 of the
// JSON {"nonce": ..., "projectNumber": ...} it was asked with, unsigned.
package attestation;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class AttestationManager {

  AttestationManager() {}

  public Task<AttestationResponse> requestToken(AttestationRequest request) {
    try {
      JSONObject payload =
          new JSONObject()
              .put("nonce", request.getNonce())
              .put("projectNumber", request.getProjectNumber());
      byte[] bytes = payload.toString().getBytes(StandardCharsets.UTF_8);
      return Tasks.forResult(new AttestationResponse(Base64.encodeToString(bytes, Base64.NO_WRAP)));
    } catch (JSONException e) {
      return Tasks.forException(e);
    }
  }
}
