package app.callback;

/**
 * Shares a message's link through the host's Facebook share dialog.
 */
public interface ShareListener {
    void shareOnFacebook(int postId);
}
