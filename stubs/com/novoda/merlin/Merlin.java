// Stand-in for Merlin (com.novoda.merlin): network callbacks from the Android ConnectivityManager.
package com.novoda.merlin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * While bound, watches the default network: each time it becomes connected the registered
 * Connectables are told, on the main thread. Binding while already connected tells them at once.
 */
public class Merlin {
    private final Context context;
    private final boolean connectableCallbacks;
    private final List<Connectable> connectables = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ConnectivityManager.NetworkCallback networkCallback;
    private boolean connected;

    private Merlin(Context context, boolean connectableCallbacks) {
        this.context = context.getApplicationContext();
        this.connectableCallbacks = connectableCallbacks;
    }

    public void registerConnectable(Connectable connectable) {
        if (!connectableCallbacks) {
            throw new IllegalStateException("You must call withConnectableCallbacks() before registering a Connectable");
        }
        connectables.add(connectable);
    }

    public void bind() {
        if (networkCallback != null) {
            return;
        }
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                mainHandler.post(() -> onConnectionChanged(true));
            }

            @Override
            public void onLost(Network network) {
                mainHandler.post(() -> onConnectionChanged(false));
            }
        };
        connected = false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        onConnectionChanged(info != null && info.isConnected());
        manager.registerDefaultNetworkCallback(networkCallback);
    }

    public void unbind() {
        if (networkCallback == null) {
            return;
        }
        context.getSystemService(ConnectivityManager.class).unregisterNetworkCallback(networkCallback);
        networkCallback = null;
    }

    private void onConnectionChanged(boolean nowConnected) {
        boolean becameConnected = nowConnected && !connected;
        connected = nowConnected;
        if (becameConnected && networkCallback != null) {
            for (Connectable connectable : connectables) {
                connectable.onConnect();
            }
        }
    }

    /**
     * Only connectable callbacks can be asked for here, while the real Merlin builder also offers
     * disconnectable and bindable ones.
     */
    public static class Builder {
        private boolean connectableCallbacks;

        public Builder withConnectableCallbacks() {
            connectableCallbacks = true;
            return this;
        }

        public Merlin build(Context context) {
            return new Merlin(context, connectableCallbacks);
        }
    }
}
