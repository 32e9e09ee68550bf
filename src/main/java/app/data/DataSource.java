package app.data;

import com.google.android.gms.tasks.Task;

import com.google.firebase.appcheck.AppCheckTokenResult;

public interface DataSource {
    /**
     * The result arrives through the returned Task; implementations decide what forceLoad
     * changes.
     */
    Task<AppCheckTokenResult> load(boolean forceLoad);

    void addResultListener(ResultListener callback);
}
