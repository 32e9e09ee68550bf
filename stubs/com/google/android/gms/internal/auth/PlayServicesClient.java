// Stand-in base for Play services' API clients, which bind to the Play services app on a device: the
// real GmsClient does the connecting, and with no Play services app there the connection fails.
package com.google.android.gms.internal.auth;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public abstract class PlayServicesClient extends GmsClient<IInterface>
{
    protected PlayServicesClient(Context context, Looper looper, ClientSettings clientSettings, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener)
    {
        super(context, looper, 0, clientSettings, connectionCallbacks, connectionFailedListener);
    }

    @Override
    protected IInterface createServiceInterface(IBinder binder)
    {
        return binder.queryLocalInterface(getServiceDescriptor());
    }

    @Override
    protected String getServiceDescriptor()
    {
        return getClass().getName();
    }

    @Override
    protected String getStartServiceAction()
    {
        return getClass().getName() + ".START";
    }
}
