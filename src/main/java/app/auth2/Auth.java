package app.auth2;

import com.google.android.gms.auth.api.proxy.ProxyApi;
import com.google.android.gms.common.api.Api;

public final class Auth
{
    /**
     * Static fields initialise in order, so both must stay above API.
     */
    public static final Api.ClientKey<g4.b_2> CLIENT_KEY = new Api.ClientKey<g4.b_2>();
    private static final Api.AbstractClientBuilder<g4.b_2, ProxyOptions> CLIENT_FACTORY = new ProxyClientFactory();
    public static final Api<ProxyOptions> API = new Api<ProxyOptions>(
            "Auth.PROXY_API", CLIENT_FACTORY, CLIENT_KEY
    );
    public static final ProxyApi PROXY = new g4.d_2();
}
