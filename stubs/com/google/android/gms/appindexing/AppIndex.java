// Stand-in for Google App Indexing (com.google.android.gms.appindexing): AppIndex, its API for GoogleApiClient; nothing is sent.
package com.google.android.gms.appindexing;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;

/**
 * The API connects at once (there is no service to bind). Each action started or ended through a
 * connected client is logged under the tag "AppIndex" and answered with a successful Status;
 * through a client that is not connected it is not sent, and the answer is API_NOT_CONNECTED.
 */
public final class AppIndex {
    private static final String TAG = "AppIndex";
    public static final Api<Api.ApiOptions.NoOptions> API = LocalClient.api("AppIndex.API");

    public static final AppIndexApi AppIndexApi = new AppIndexApi() {
        @Override
        public PendingResult<Status> start(GoogleApiClient apiClient, Action action) {
            return send(apiClient, "start " + action);
        }

        @Override
        public PendingResult<Status> end(GoogleApiClient apiClient, Action action) {
            return send(apiClient, "end " + action);
        }
    };

    private static PendingResult<Status> send(GoogleApiClient apiClient, String message) {
        if (!apiClient.isConnected()) {
            return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.API_NOT_CONNECTED), apiClient);
        }
        Log.i(TAG, message);
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS, apiClient);
    }

    private AppIndex() {
    }

    /**
     * A client with no service behind it: connecting succeeds at once. The binding and then,
     * when the service is asked for, the connection are reported on the client's looper, as
     * GoogleApiClient requires. Plus.API is made the same way.
     */
    public static final class LocalClient implements Api.Client {
        private final Handler handler;
        private final ConnectionCallbacks callbacks;
        private boolean connected;

        public static Api<Api.ApiOptions.NoOptions> api(String name) {
            return new Api<>(name, new Api.AbstractClientBuilder<LocalClient, Api.ApiOptions.NoOptions>() {
                @Override
                public LocalClient buildClient(Context context, Looper looper, ClientSettings settings,
                                               Api.ApiOptions.NoOptions options, ConnectionCallbacks callbacks,
                                               OnConnectionFailedListener failedListener) {
                    return new LocalClient(looper, callbacks);
                }
            }, new Api.ClientKey<LocalClient>());
        }

        LocalClient(Looper looper, ConnectionCallbacks callbacks) {
            this.handler = new Handler(looper);
            this.callbacks = callbacks;
        }

        @Override
        public void connect(BaseGmsClient.ConnectionProgressReportCallbacks progressCallbacks) {
            connected = true;
            handler.post(() -> progressCallbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.SUCCESS)));
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public void disconnect(String reason) {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        /**
         * Never connecting: connect() marks the client connected before its binding report is even
         * posted, where a BaseGmsClient reports isConnecting until its service is bound.
         */
        @Override
        public boolean isConnecting() {
            return false;
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        /**
         * Gives null, where BaseGmsClient throws UnsupportedOperationException for an API that
         * offers no sign-in.
         */
        @Override
        public Intent getSignInIntent() {
            return null;
        }

        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public String getEndpointPackageName() {
            return "com.google.android.gms";
        }

        @Override
        public String getLastDisconnectMessage() {
            return null;
        }

        @Override
        public Set<Scope> getScopesForConnectionlessNonSignIn() {
            return Collections.emptySet();
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
            handler.post(() -> callbacks.onConnected(null));
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
            callbacks.onSignOutComplete();
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        @Override
        public boolean requiresGooglePlayServices() {
            return false;
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }
    }
}
