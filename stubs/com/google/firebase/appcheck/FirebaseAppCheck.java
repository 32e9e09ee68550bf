// Stand-in for Firebase App Check: hands out tokens through the installed factory's provider, keeps
// the last one until it expires, and tells its listeners of each new token.
package com.google.firebase.appcheck;

import app.data.DataSource;
import app.data.ResultListener;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAppCheck implements DataSource {

  private static FirebaseAppCheck instance;

  private final List<ResultListener> listeners = new CopyOnWriteArrayList<>();
  private AppCheckProviderFactory providerFactory;
  private AppCheckProvider provider;
  private volatile AppCheckToken cachedToken;

  private FirebaseAppCheck() {}

  public static synchronized FirebaseAppCheck getInstance() {
    if (instance == null) {
      instance = new FirebaseAppCheck();
    }
    return instance;
  }

  public synchronized void installAppCheckProviderFactory(AppCheckProviderFactory factory) {
    providerFactory = factory;
    provider = null;
    cachedToken = null;
  }

  /** Without forceLoad an unexpired token is handed out again; otherwise the provider makes one. */
  @Override
  public synchronized Task<AppCheckTokenResult> load(boolean forceLoad) {
    AppCheckToken token = cachedToken;
    if (!forceLoad && token != null && token.getExpireTimeMillis() > System.currentTimeMillis()) {
      return Tasks.forResult(new AppCheckTokenResult(token.getToken()));
    }
    if (providerFactory == null) {
      return Tasks.forException(new FirebaseException("No AppCheckProviderFactory installed."));
    }
    if (provider == null) {
      try {
        // The provider is made for the default app, once FirebaseApp.initializeApp has made it.
        provider = providerFactory.create(FirebaseApp.getInstance());
      } catch (IllegalStateException e) {
        return Tasks.forException(e);
      }
    }
    return provider.getToken().onSuccessTask(newToken -> {
      cachedToken = newToken;
      AppCheckTokenResult result = new AppCheckTokenResult(newToken.getToken());
      for (ResultListener listener : listeners) {
        listener.onResult(result);
      }
      return Tasks.forResult(result);
    });
  }

  @Override
  public void addResultListener(ResultListener callback) {
    listeners.add(callback);
  }
}
