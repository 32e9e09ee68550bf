// Replacement for the App Check server and the network client that reaches it: issues challenges and
// exchanges Play Integrity tokens for App Check tokens locally, with no network.
package exchange;

import android.util.Base64;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeClient {

  /** The attestation kind whose tokens this server exchanges: Play Integrity's. */
  public static final int PLAY_INTEGRITY = 3;

  private static final long CHALLENGE_TTL_SECONDS = 300;
  private static final long TOKEN_TTL_SECONDS = 3600;

  private final String projectNumber;
  private final SecureRandom random = new SecureRandom();
  /** Challenges issued and not yet used, each with the time it expires. */
  private final Map<String, Long> issuedChallenges = new ConcurrentHashMap<>();

  public ExchangeClient(FirebaseApp app) {
    this.projectNumber = app.getOptions().getGcmSenderId();
  }

  /** Answers {"challenge": fresh random value, "ttl": "<seconds>s"}; the request body is "{}". */
  public String generateChallenge(byte[] requestBody, RetryPolicy retryPolicy)
      throws FirebaseException, JSONException {
    retryPolicy.checkCanRetry();
    String challenge = randomValue();
    issuedChallenges.put(challenge, System.currentTimeMillis() + CHALLENGE_TTL_SECONDS * 1000);
    retryPolicy.onSuccess();
    return new JSONObject()
        .put("challenge", challenge)
        .put("ttl", CHALLENGE_TTL_SECONDS + "s")
        .toString();
  }

  /**
   * Takes {"playIntegrityToken": ...}; the token must carry, as its nonce, an unexpired challenge
   * this server issued (each is good once) and this app's project number.
   */
  public TokenResponse exchangeToken(byte[] requestBody, int tokenType, RetryPolicy retryPolicy)
      throws FirebaseException, JSONException {
    retryPolicy.checkCanRetry();
    try {
      if (tokenType != PLAY_INTEGRITY) {
        throw new FirebaseException("Unsupported attestation type: " + tokenType);
      }
      String integrityToken =
          new JSONObject(new String(requestBody, StandardCharsets.UTF_8))
              .optString("playIntegrityToken");
      JSONObject payload =
          new JSONObject(
              new String(Base64.decode(integrityToken, Base64.DEFAULT), StandardCharsets.UTF_8));
      Long expiresAt = issuedChallenges.remove(payload.optString("nonce"));
      if (expiresAt == null || expiresAt < System.currentTimeMillis()) {
        throw new FirebaseException("Integrity token does not carry a challenge issued here.");
      }
      if (!payload.optString("projectNumber").equals(projectNumber)) {
        throw new FirebaseException("Integrity token is for another project.");
      }
    } catch (FirebaseException | JSONException | IllegalArgumentException e) {
      retryPolicy.onFailure();
      throw e;
    }
    retryPolicy.onSuccess();
    return new TokenResponse(randomValue(), TOKEN_TTL_SECONDS + "s");
  }

  private String randomValue() {
    byte[] bytes = new byte[32];
    random.nextBytes(bytes);
    return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
  }
}
