/*
 * Builds an AuthCredentialsClient for Play services from a raw options object. It casts the object
 * to AuthCredentialsOptions and hands the context, looper, settings and both connection callbacks
 * straight to the client.
 */
package app.auth2;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.Auth.AuthCredentialsOptions;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.internal.auth.AuthCredentialsClient;

final class ProxyClientBuilder extends Api.AbstractClientBuilder
{
    @SuppressWarnings("rawtypes")
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object object, GoogleApiClient.ConnectionCallbacks connectedCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener)
    {
        // object must be an AuthCredentialsOptions or null. Any other type throws
        // ClassCastException.
        AuthCredentialsOptions clientOptions = (AuthCredentialsOptions) object;
        // Each call yields a new client, and the builder keeps no state, so one instance can serve
        // any number of connections.
        return
                new AuthCredentialsClient(context, looper, clientSettings, clientOptions, connectedCallbacks, connectionFailedListener);
    }
}
