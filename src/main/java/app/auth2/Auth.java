package app.auth2;

public final class Auth
{
    /**
     * Static fields initialise in order, so both must stay above API.
     */
    public static final q3.a_2.g_2<g4.b_2> CLIENT_KEY = new q3.a_2.g_2<g4.b_2>();
    private static final q3.a_2.a_3<g4.b_2, ProxyOptions> CLIENT_FACTORY = new ProxyClientFactory();
    public static final q3.a_2<ProxyOptions> API = new q3.a_2<ProxyOptions>(
            "Auth.PROXY_API", CLIENT_FACTORY, CLIENT_KEY
    );
    public static final l3.a_2 PROXY = new g4.d_2();
}
