// Stand-in for Play services' credentials client (AuthCredentialsOptions), which talks to the Play services app.
package h4;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.Auth.AuthCredentialsOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

import g4.PlayServicesClient;

public final class f_2 extends PlayServicesClient
{
    public f_2(Context context, Looper looper, ClientSettings clientSettings, AuthCredentialsOptions options, GoogleApiClient.ConnectionCallbacks connectedCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener)
    {
        super(context, looper, clientSettings, connectedCallbacks, connectionFailedListener);
    }
}
