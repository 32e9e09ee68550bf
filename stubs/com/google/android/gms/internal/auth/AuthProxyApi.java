// Stand-in for Play services' auth proxy API (Auth.PROXY), which sends its requests through the Play
// services app; with none to send them through, each call completes at once as not connected.
package com.google.android.gms.internal.auth;

import com.google.android.gms.auth.api.proxy.ProxyApi;
import com.google.android.gms.auth.api.proxy.ProxyRequest;
import com.google.android.gms.auth.api.proxy.ProxyResponse;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

public final class AuthProxyApi implements ProxyApi
{
    @Override
    public PendingResult<ProxyApi.SpatulaHeaderResult> getSpatulaHeader(GoogleApiClient client)
    {
        return PendingResults.immediateFailedResult(new NotConnected(), client);
    }

    @Override
    public PendingResult<ProxyApi.ProxyResult> performProxyRequest(GoogleApiClient client, ProxyRequest request)
    {
        return PendingResults.immediateFailedResult(new NotConnected(), client);
    }

    private static final class NotConnected implements ProxyApi.SpatulaHeaderResult, ProxyApi.ProxyResult
    {
        @Override
        public Status getStatus()
        {
            return new Status(CommonStatusCodes.API_NOT_CONNECTED);
        }

        @Override
        public String getSpatulaHeader()
        {
            return null;
        }

        @Override
        public ProxyResponse getResponse()
        {
            return null;
        }
    }
}
