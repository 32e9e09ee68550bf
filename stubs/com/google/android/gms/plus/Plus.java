// Stand-in for Google+ (com.google.android.gms.plus): Plus.API for GoogleApiClient; it talks to no service.
package com.google.android.gms.plus;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.Api;

/**
 * Only the API token: adding it to a GoogleApiClient gives a client that connects at once.
 */
public final class Plus {
    public static final Api<Api.ApiOptions.NoOptions> API = AppIndex.LocalClient.api("Plus.API");

    private Plus() {
    }
}
