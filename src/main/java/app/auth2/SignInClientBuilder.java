/*
 * Supplies Play services with a GoogleSignInApiClient and the scopes its GoogleSignInOptions
 * imply. Both methods cast the same raw options object.
 */
package app.auth2;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.internal.auth.GoogleSignInApiClient;

import java.util.Collections;
import java.util.List;

final class SignInClientBuilder extends Api.AbstractClientBuilder
{
    @Override
    public final List getImpliedScopes(Object object)
    {
        // A non-GoogleSignInOptions argument throws ClassCastException, while null passes the
        // cast.
        GoogleSignInOptions googleSignInOptions = (GoogleSignInOptions) object;
        // Null options fall back to an immutable empty list, so callers get no scopes rather than
        // a NullPointerException.
        return googleSignInOptions == null ? Collections.emptyList() : googleSignInOptions.getScopes();
    }

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object object, GoogleApiClient.ConnectionCallbacks connectedCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener)
    {
        // Null options pass this cast and reach GoogleSignInApiClient unchanged. A non-GoogleSignInOptions object
        // throws ClassCastException.
        GoogleSignInOptions googleSignInOptions = (GoogleSignInOptions) object;
        // Builds a new client on each call; the builder holds no state.
        return
                new GoogleSignInApiClient(context, looper, clientSettings, googleSignInOptions, connectedCallbacks, connectionFailedListener);
    }

}
