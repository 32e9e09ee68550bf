// Stand-in for Firebase App Check's provider factory type: makes the provider for an app.
package com.google.firebase.appcheck;

import com.google.firebase.FirebaseApp;

public interface AppCheckProviderFactory {

  AppCheckProvider create(FirebaseApp app);
}
