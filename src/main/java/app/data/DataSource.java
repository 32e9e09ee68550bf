package app.data;

import p4.Deferred;

import t5.LoadResult;

public interface DataSource {
    /**
     * The result arrives through the returned Deferred; implementations decide what forceLoad
     * changes.
     */
    Deferred<LoadResult> load(boolean forceLoad);

    void addResultListener(ResultListener callback);
}
