// Stand-in for Play services' Google sign-in client (GoogleSignInOptions), which talks to the Play services app.
package com.google.android.gms.internal.auth;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

public final class GoogleSignInApiClient extends PlayServicesClient
{
    /**
     * The sign-in options are dropped here, whereas the Play services client keeps them for its
     * service.
     */
    public GoogleSignInApiClient(Context context, Looper looper, ClientSettings clientSettings, GoogleSignInOptions options, GoogleApiClient.ConnectionCallbacks connectedCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener)
    {
        super(context, looper, clientSettings, connectedCallbacks, connectionFailedListener);
    }
}
