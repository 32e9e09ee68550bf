package app.auth2;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import java.util.Collections;
import java.util.List;

final class SignInClientBuilder extends q3.a_2.a_3
{
    @Override
    public final List a(Object object)
    {
        GoogleSignInOptions googleSignInOptions = (GoogleSignInOptions) object;
        // Null options give an empty list rather than a NullPointerException.
        return googleSignInOptions == null ? Collections.emptyList() : googleSignInOptions.C0();
    }

    @Override
    public final q3.a_2.f_2 c(Context context, Looper looper, t3.c_2 clientSettings, Object object, q3.f_2.b_2 connectedCallbacks, q3.f_2.c_2 connectionFailedListener)
    {
        // Null options pass this cast and reach n3.g_2 unchanged. A non-GoogleSignInOptions object
        // throws ClassCastException.
        GoogleSignInOptions googleSignInOptions = (GoogleSignInOptions) object;
        return
                new n3.g_2(context, looper, clientSettings, googleSignInOptions, connectedCallbacks, connectionFailedListener);
    }

}
