// Stand-in for Play services' credentials client (AuthCredentialsOptions), which talks to the Play services app.
package com.google.android.gms.internal.auth;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.Auth.AuthCredentialsOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

public final class AuthCredentialsClient extends PlayServicesClient
{
    /**
     * The options argument is dropped here, whereas the Play services client passes its options on
     * to the service.
     */
    public AuthCredentialsClient(Context context, Looper looper, ClientSettings clientSettings, AuthCredentialsOptions options, GoogleApiClient.ConnectionCallbacks connectedCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener)
    {
        super(context, looper, clientSettings, connectedCallbacks, connectionFailedListener);
    }
}
