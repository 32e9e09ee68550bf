package app.host;

/**
 * Marker for the activity that hosts the message screen.
 */
public interface CategoryListener {
}
