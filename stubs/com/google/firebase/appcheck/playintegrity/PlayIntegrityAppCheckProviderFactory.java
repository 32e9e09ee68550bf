// Stand-in for Firebase App Check's Play Integrity provider factory: makes the project's own
// IntegrityTokenClient for the app.
package com.google.firebase.appcheck.playintegrity;

import app.integrity.IntegrityTokenClient;

import com.google.firebase.FirebaseApp;
import com.google.firebase.appcheck.AppCheckProvider;
import com.google.firebase.appcheck.AppCheckProviderFactory;

public class PlayIntegrityAppCheckProviderFactory implements AppCheckProviderFactory {

  private static final PlayIntegrityAppCheckProviderFactory INSTANCE =
      new PlayIntegrityAppCheckProviderFactory();

  public static PlayIntegrityAppCheckProviderFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public AppCheckProvider create(FirebaseApp app) {
    return new IntegrityTokenClient(app);
  }
}
