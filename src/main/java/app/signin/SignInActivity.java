/*
 * Ties a GoogleApiClient with the App Indexing and Plus APIs to the activity lifecycle: built in
 * onCreate, connected in onStart, and disconnected in onStop after a final view action. Subclasses
 * supply two base URIs that prefix every indexed path. indexContent ends the previous page's
 * action and starts one for the new path. Connection failures are cached and, while shouldResolve
 * holds and no resolution runs, resolved through an activity result that onActivityResult handles.
 */
package app.signin;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.Plus;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.appindexing.AppIndex;

import java.util.HashSet;
import java.util.Set;

import com.google.android.gms.common.api.GoogleApiClient;

public abstract class SignInActivity extends BaseActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Shared by every instance and overwritten by each constructor call; paths are appended to
     * them by string concatenation before parsing.
     */
    static Uri viewBaseUri;
    static Uri indexBaseUri;

    private boolean debugLogging;
    /**
     * Paths indexed while connected; indexContent skips any path found here.
     */
    private Set<String> indexedUrls = new HashSet<>();
    private SharedPreferences preferences;
    private String lastUrl;
    private String currentUrl;
    private String title;
    private GoogleApiClient apiClient;
    private ConnectionResult connectionResult;
    /**
     * True from the start of a resolution until onActivityResult or a send failure clears it;
     * while true, new failures are ignored.
     */
    private boolean resolutionInProgress;
    // Failures with a resolution start it, until a resolution is cancelled or fails.
    private boolean shouldResolve = true;

    public SignInActivity() {
        super();

        // These abstract calls run from the constructor, before any subclass field initializer has
        // run.
        viewBaseUri = createViewBaseUri();
        indexBaseUri = createIndexBaseUri();
    }

    /**
     * Build a {@link GoogleApiClient} to connect to the Play Services
     */
    private GoogleApiClient buildApiClient(boolean signIn) {
        // Registers this activity for both connection callbacks, so connect, suspend and failure
        // events reach the overrides below.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this);
        builder.addApi(AppIndex.API).addApi(Plus.API);

        return builder.build();
    }

    private void log(String s) {
        if (debugLogging) {
            Log.v("SignInActivity", s);
        }
    }

    /**
     * Start a resolution intent to resolve a cached connection result, launched from
     * {@link #onConnectionFailed(ConnectionResult)}.
     */
    private void startResolution() {
        // Without a resolution the failure stays cached and nothing else happens.
        if (connectionResult.hasResolution()) {
            try {
                resolutionInProgress = true;
                log("Start the resolution intent, flipping the intent-in-progress bit.");
                // Request code 1 routes the outcome to the case shared by codes 1 and 2 in
                // onActivityResult.
                connectionResult.startResolutionForResult(this, /* requestCode */ 1);
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent.  Attempt to reconnect.
                resolutionInProgress = false;
                apiClient.connect();
                Log.w("SignInActivity", "Error sending the resolution Intent, connect() again.");
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        log("GoogleApiClient onConnectionSuspended");
        apiClient.connect();
    }

    protected abstract Uri createViewBaseUri();

    protected abstract Uri createIndexBaseUri();

    /**
     * Send a {@link Action} with ViewAction type to indicate
     * the end of the viewing of the last known index.
     */
    public void sendViewAction() {
        // Does nothing until indexContent has recorded a path; otherwise ends that path's action
        // with the stored title and currentUrl.
        if (lastUrl != null) {
            log("Activity endView :" + lastUrl);
            Uri uri = Uri.parse(viewBaseUri + lastUrl);
            Uri url = Uri.parse(currentUrl);
            Action action = Action.newAction("http://schema.org/ViewAction",
                    title, url, uri);
            AppIndex.AppIndexApi.end(apiClient, action);
        }
    }

    public Action buildAction(String title, String description, Uri uri) {
        // Wraps title, description and URI in a Thing, then makes it the object of a completed
        // ViewAction.
        Thing thing = new Thing.Builder().setName(title)
                .setDescription(description)
                .setUrl(uri)
                .build();

        return new Action.Builder("http://schema.org/ViewAction")
                .setObject(thing)
                .setActionStatus("http://schema.org/CompletedActionStatus")
                .build();
    }

    public void indexContent(String indexPath, String pageTitle, String description) {
        // Calls made while connecting, or for a path already in indexedUrls, are dropped entirely.
        if (apiClient.isConnecting()) {
            return;
        }
        if (indexedUrls.contains(indexPath)) {
            return;
        }

        // The path is remembered only when connected, so a call made while disconnected still
        // sends actions and can be repeated for the same path.
        if (apiClient.isConnected()) {
            indexedUrls.add(indexPath);
        }

        // Ends the previous page's action first, using its title but this call's description,
        // since title is reassigned below.
        if (lastUrl != null) {
            Uri uri = Uri.parse(viewBaseUri + lastUrl);
            Uri url = Uri.parse(indexBaseUri + lastUrl);

            Action action = buildAction(title, description, url);
            AppIndex.AppIndexApi.end(apiClient, action);
        }

        Uri uri = Uri.parse(viewBaseUri + indexPath);
        Uri url = Uri.parse(indexBaseUri + indexPath);
        currentUrl = url.toString();
        try {
            // Appends the text after the last slash; with no slash, lastIndexOf gives -1 and the
            // whole path is used, e.g. "Guide" and "docs/intro" give "Guide - intro".
            title = pageTitle + " - " + indexPath.substring(indexPath.lastIndexOf("/") + 1);
        } catch (IndexOutOfBoundsException ignore) {
            title = indexPath;
        }

        log("indexing:" + uri + ":" + title + ":\n" + url);
        Action action = buildAction(title, description, url);
        AppIndex.AppIndexApi.start(apiClient, action);

        // Recorded after start so the next indexContent or sendViewAction ends this path's action.
        lastUrl = indexPath;
    }

    /**
     * Called by Play services to deliver the resolved connection results to this activity.
     */
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        log(String.format("onActivityResult - requestCode:%d resultCode:%d", requestCode, responseCode));
        // Codes 1 and 2 are handled alike; other request codes are ignored.
        switch (requestCode) {
            case 1:
            case 2:
                resolutionInProgress = false;
                if (responseCode == Activity.RESULT_OK) {
                    // If we're already connected, skip this.
                    if (!apiClient.isConnected()) {
                        log("Previous resolution completed successfully, try connecting again");
                        apiClient.reconnect();
                    }
                } else {
                    // A cancelled or failed resolution turns off automatic resolution; later
                    // failures are still cached but not resolved.
                    shouldResolve = false;
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the first log call, so onCreate's own messages already follow the tag
        // setting.
        debugLogging = Log.isLoggable("SignInActivity", Log.VERBOSE);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        log("Activity onCreate, creating new GoogleApiClient");
        // The client exists from here on; onStart, onStop and the callbacks rely on it being set.
        apiClient = buildApiClient(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        log("Activity onStart, starting connecting GoogleApiClient");
        apiClient.connect();
    }

    @Override
    public void onStop() {
        log("Activity onStop, disconnecting GoogleApiClient");
        // Send a final view action for the last indexed page, while the client is still connected
        sendViewAction();
        apiClient.disconnect();

        super.onStop();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        log(String.format("GoogleApiClient onConnectionFailed, error code: %d, with resolution: %b", connectionResult.getErrorCode(), connectionResult
                .hasResolution()));

        // Failures during a running resolution are neither cached nor resolved.
        if (resolutionInProgress == true) {
            log("Intent already in progress, ignore the new failure");
        } else {
            log("Caching the failure result");
            // Cached even when shouldResolve is false, replacing any earlier result.
            this.connectionResult = connectionResult;
            if (shouldResolve) {
                startResolution();
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        log("GoogleApiClient onConnected");
    }
}
