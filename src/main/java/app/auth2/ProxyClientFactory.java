package app.auth2;

import android.content.Context;
import android.os.Looper;

import r3.h_2;

final class ProxyClientFactory extends q3.a_2.a_3
{
    @Override
    public final q3.a_2.f_2 d(Context context, Looper looper, t3.c_2 clientSettings, Object object, r3.d_2 connectionCallbacks, h_2 connectionFailedListener)
    {
        // object must be ProxyOptions or null. Any other type throws ClassCastException.
        ProxyOptions options = (ProxyOptions) object;
        return new g4.b_2(context, looper, clientSettings, options, connectionCallbacks, connectionFailedListener);
    }

}
