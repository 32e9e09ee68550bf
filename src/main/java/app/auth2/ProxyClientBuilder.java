package app.auth2;

import android.content.Context;
import android.os.Looper;

final class ProxyClientBuilder extends q3.a_2.a_3
{
    @SuppressWarnings("rawtypes")
    @Override
    public final q3.a_2.f_2 c(Context context, Looper looper, t3.c_2 clientSettings, Object object, q3.f_2.b_2 connectedCallbacks, q3.f_2.c_2 connectionFailedListener)
    {
        // object must be an AuthApi.ClientOptions or null. Any other type throws
        // ClassCastException.
        AuthApi.ClientOptions clientOptions = (AuthApi.ClientOptions) object;
        return
                new h4.f_2(context, looper, clientSettings, clientOptions, connectedCallbacks, connectionFailedListener);
    }
}
