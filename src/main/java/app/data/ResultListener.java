package app.data;

import com.google.firebase.appcheck.AppCheckTokenResult;

public interface ResultListener {

    /**
     * Takes one AppCheckTokenResult per call; registered via DataSource.addResultListener.
     */
    void onResult(AppCheckTokenResult result);
}
