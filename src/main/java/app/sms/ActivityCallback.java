package app.sms;

/**
 * Marker for the activity that hosts the older message screen.
 */
public interface ActivityCallback {
}
