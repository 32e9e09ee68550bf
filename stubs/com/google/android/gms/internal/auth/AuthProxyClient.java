// Stand-in for Play services' auth proxy client (Auth.API), which talks to the Play services app.
package com.google.android.gms.internal.auth;

import android.content.Context;
import android.os.Looper;

import app.auth2.ProxyOptions;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;

public final class AuthProxyClient extends PlayServicesClient
{
    public AuthProxyClient(Context context, Looper looper, ClientSettings clientSettings, ProxyOptions options, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener)
    {
        super(context, looper, clientSettings, connectionCallbacks, connectionFailedListener);
    }
}
