/*
 * Wraps an attestation token as the JSON body {"playIntegrityToken": token} for the token
 * exchange.
 */
package app.integrity;

import org.json.JSONException;
import org.json.JSONObject;

class IntegrityTokenRequest {

  private final String token;

  public IntegrityTokenRequest(String token) {
    this.token = token;
  }

  public String toJson() throws JSONException {
    JSONObject requestJson = new JSONObject();
    // A null token makes put remove the key, which yields {}.
    requestJson.put("playIntegrityToken", token);
    return requestJson.toString();
  }
}
