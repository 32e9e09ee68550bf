package app.host;

/**
 * The activity that hosts the category lists and the message screen.
 */
public interface CategoryHost {
    /** A category row was tapped. */
    void onListInteraction();

    /** A message was shown. */
    void onContentChanged();
}
