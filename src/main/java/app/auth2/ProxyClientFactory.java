/*
 * Builds the AuthProxyClient behind Auth.API. Auth keeps the single instance as CLIENT_FACTORY,
 * and each buildClient call passes its arguments straight to a new client.
 */
package app.auth2;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.internal.auth.AuthProxyClient;

final class ProxyClientFactory extends Api.AbstractClientBuilder
{
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object object, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener)
    {
        // Options must be ProxyOptions or null; any other type throws ClassCastException here.
        ProxyOptions options = (ProxyOptions) object;
        return new AuthProxyClient(context, looper, clientSettings, options, connectionCallbacks, connectionFailedListener);
    }

}
