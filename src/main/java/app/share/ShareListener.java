package app.share;

/**
 * The host of the share bottom sheet: hears when it hides and which option was tapped.
 */
public interface ShareListener {
    void onSheetHidden();

    void onShareOptionSelected(int viewId);
}
