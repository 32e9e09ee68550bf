/*
 * Declares a no-argument callback that callers run through execute().
 */
package app.callback;

public interface ActionCallback {
    void execute();
}
