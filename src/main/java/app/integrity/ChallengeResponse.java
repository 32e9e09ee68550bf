package app.integrity;

import org.json.JSONException;
import org.json.JSONObject;

import core.ServiceException;

import util.Checks;

import text.StringValues;

/**
 * Server challenge; parse guarantees both fields are non-empty.
 */
class ChallengeResponse {

  private String challenge;
  private String ttl;

  private ChallengeResponse(String challenge, String ttl) {
    Checks.requireNotEmpty(challenge);
    Checks.requireNotEmpty(ttl);

    this.challenge = challenge;
    this.ttl = ttl;
  }

  public static ChallengeResponse parse(String responseJson) throws ServiceException, JSONException {
    JSONObject json = new JSONObject(responseJson);
    // optString returns an empty string for a missing key, so absent and blank values are both
    // rejected below.
    String challengeString = StringValues.emptyToNull(json.optString("challenge"));
    String ttlString = StringValues.emptyToNull(json.optString("ttl"));
    if (challengeString == null || ttlString == null) {
      throw new ServiceException("Unexpected server response.");
    }
    return new ChallengeResponse(challengeString, ttlString);
  }

  public String getChallenge() {
    return challenge;
  }
}
