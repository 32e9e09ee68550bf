package app.data;

import t5.LoadResult;

public interface ResultListener {

    /**
     * Takes one LoadResult per call; registered via DataSource.addResultListener.
     */
    void onResult(LoadResult result);
}
