/*
 * Parses the JSON body of a challenge response into a challenge string and a ttl string, and
 * rejects a body where either field is missing or empty.
 */
package app.integrity;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.firebase.FirebaseException;

import com.google.android.gms.common.internal.Preconditions;

import com.google.android.gms.common.util.Strings;

class ChallengeResponse {

  private String challenge;
  private String ttl;

  private ChallengeResponse(String challenge, String ttl) {
    Preconditions.checkNotEmpty(challenge);
    Preconditions.checkNotEmpty(ttl);

    this.challenge = challenge;
    this.ttl = ttl;
  }

  public static ChallengeResponse parse(String responseJson) throws FirebaseException, JSONException {
    JSONObject json = new JSONObject(responseJson);
    // optString gives "" for a missing key, and emptyToNull maps "" to null, so a missing field
    // and an empty one both reach the FirebaseException below. Malformed JSON throws JSONException
    // from the constructor above.
    String challengeString = Strings.emptyToNull(json.optString("challenge"));
    String ttlString = Strings.emptyToNull(json.optString("ttl"));
    if (challengeString == null || ttlString == null) {
      throw new FirebaseException("Unexpected server response.");
    }
    return new ChallengeResponse(challengeString, ttlString);
  }

  public String getChallenge() {
    return challenge;
  }
}
