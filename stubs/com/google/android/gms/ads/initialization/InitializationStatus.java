// Stand-in for the Google Mobile Ads SDK: InitializationStatus, handed to the initialisation listener.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
