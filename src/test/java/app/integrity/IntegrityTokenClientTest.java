/*
 * Checks that the App Check token task fails cleanly when the challenge step goes wrong: answering
 * builds a client whose exchange returns fixed JSON for the challenge, failure waits for the task
 * and hands back its exception, and each test checks that exception's type and message.
 */
package app.integrity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import attestation.AttestationManagerFactory;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.appcheck.AppCheckToken;

import exchange.ExchangeClient;
import exchange.RetryPolicy;

import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Error paths of the App Check token chain. */
@RunWith(RobolectricTestRunner.class)
public class IntegrityTokenClientTest {

    /**
     * Gives each created app its own name, since initializeApp rejects a name already in use.
     */
    private static int apps;

    /**
     * The project number fills both the application id, as 1:<number>:android:0, and the sender
     * id.
     */
    static FirebaseApp app(String projectNumber) {
        return FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(), new FirebaseOptions.Builder()
                .setApplicationId("1:" + projectNumber + ":android:0").setGcmSenderId(projectNumber).build(),
                "integrity" + apps++);
    }

    /** A client whose App Check server answers the challenge request with the given JSON. */
    static IntegrityTokenClient answering(String challengeJson) {
        FirebaseApp app = app("100000000000");
        ExchangeClient server = new ExchangeClient(app) {
            @Override
            public String generateChallenge(byte[] requestBody, RetryPolicy retryPolicy) {
                return challengeJson;
            }
        };
        return new IntegrityTokenClient("100000000000", AttestationManagerFactory.create(app.getApplicationContext()),
                server, Executors.newCachedThreadPool(), new RetryPolicy());
    }

    static Exception failure(Task<AppCheckToken> task) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, idling the main looper so callbacks
        // posted there can complete the task.
        for (int i = 0; i < 500 && !task.isComplete(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(task.isComplete());
        assertFalse(task.isSuccessful());
        return task.getException();
    }

    @Test
    public void challengeWithoutTtlIsRejected() throws Exception {
        // A challenge with no ttl field is reported as the generic unexpected-response error.
        Exception e = failure(answering("{\"challenge\":\"c1\"}").getToken());
        assertTrue(e instanceof FirebaseException);
        assertEquals("Unexpected server response.", e.getMessage());
    }

    /** Both fields parse; the server then refuses an integrity token carrying a challenge it never issued. */
    @Test
    public void challengeNeverIssuedIsRefusedByTheExchange() throws Exception {
        Exception e = failure(answering("{\"challenge\":\"c1\",\"ttl\":\"300s\"}").getToken());
        assertTrue(e instanceof FirebaseException);
        assertTrue(e.getMessage(), e.getMessage().contains("challenge issued here"));
    }

    @Test
    public void projectNumberThatIsNotANumberFailsTheToken() throws Exception {
        // With a project number of abc, getToken still returns a task, which then fails with
        // NumberFormatException.
        assertTrue(failure(new IntegrityTokenClient(app("abc")).getToken()) instanceof NumberFormatException);
    }
}
