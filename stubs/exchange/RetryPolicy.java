// Replacement for the App Check network client's retry policy: after a failed request, further
// requests are refused until a backoff has passed; a success clears it.
package exchange;

import com.google.firebase.FirebaseException;

public class RetryPolicy {

  private static final long BACKOFF_MILLIS = 1000;

  private long retryAfterMillis;

  public RetryPolicy() {}

  synchronized void checkCanRetry() throws FirebaseException {
    if (System.currentTimeMillis() < retryAfterMillis) {
      throw new FirebaseException("Too many attempts.");
    }
  }

  synchronized void onFailure() {
    retryAfterMillis = System.currentTimeMillis() + BACKOFF_MILLIS;
  }

  synchronized void onSuccess() {
    retryAfterMillis = 0;
  }
}
