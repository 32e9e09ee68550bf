/*
 * Serializes to the empty JSON object {}, which getToken sends as the challenge request body.
 */
package app.integrity;

import org.json.JSONObject;

class EmptyJsonRequest {

  public EmptyJsonRequest() {}

  public String toJson() {
    JSONObject requestJson = new JSONObject();
    return requestJson.toString();
  }
}
