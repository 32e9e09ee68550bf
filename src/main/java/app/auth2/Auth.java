/*
 * Declares the auth proxy API for Play services, and keeps the AuthProxyApi instance in PROXY.
 */
package app.auth2;

import com.google.android.gms.auth.api.proxy.ProxyApi;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.internal.auth.AuthProxyApi;
import com.google.android.gms.internal.auth.AuthProxyClient;

public final class Auth
{
    public static final Api.ClientKey<AuthProxyClient> CLIENT_KEY = new Api.ClientKey<AuthProxyClient>();
    private static final Api.AbstractClientBuilder<AuthProxyClient, ProxyOptions> CLIENT_FACTORY = new ProxyClientFactory();
    /**
     * Static fields initialise in textual order, so CLIENT_FACTORY and CLIENT_KEY must stay above
     * this line or API would receive null for them.
     */
    public static final Api<ProxyOptions> API = new Api<ProxyOptions>(
            "Auth.PROXY_API", CLIENT_FACTORY, CLIENT_KEY
    );
    public static final ProxyApi PROXY = new AuthProxyApi();
}
