package app.sms;

/**
 * Told of each post the message screen shows: its id, its category's name and its text.
 */
public interface SmsSender {
    public void onPostShown(String postId, String categoryName, String body);
}
