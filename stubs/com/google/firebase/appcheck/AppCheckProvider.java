// Stand-in for Firebase App Check's provider type: whatever hands out App Check tokens.
package com.google.firebase.appcheck;

import com.google.android.gms.tasks.Task;

public interface AppCheckProvider {

  Task<AppCheckToken> getToken();
}
