package app.logging;

import android.util.Log;

import java.util.Locale;

import com.google.android.gms.common.internal.GmsLogger;

/**
 * Helper class to add a prefix to all debugging messages
 */
public class PrefixLogger {
    private final String tag;
    private final String prefix;
    private final int level;
    private final GmsLogger gmsLogger;

    /**
     * Prefixes become one tag such as "[net,io] " for ("net", "io"). With no prefixes the prefix
     * is empty. An empty first part adds no comma, so ("", "x") gives "[x] ".
     */
    public PrefixLogger(String tag, String... prefixes) {

        final int count = prefixes.length;
        if (count == 0) {
            prefix = "";
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append('[');

            for (int i = 0; i < count; i++) {
                String part = prefixes[i];
                if (builder.length() > 1) {
                    builder.append(",");
                }
                builder.append(part);
            }
            builder.append(']');
            builder.append(' ');
            prefix = builder.toString();
        }

        this.tag = tag;
        this.gmsLogger = new GmsLogger(tag);

        // Lowest level from VERBOSE to ASSERT that is loggable for the tag
        int level = Log.VERBOSE;
        // The threshold is fixed here, once per instance, so later changes to the tag's log
        // property are not seen. If no level from 2 to 7 is loggable, the loop ends at 8 and
        // isLoggable is false for every level.
        while ((level <= Log.ASSERT) && !Log.isLoggable(this.tag, level)) {
            ++level;
        }
        this.level = level;
    }

    /**
     * Check whether logging is enabled for a message with the given level.
     *
     * @param level a level from {@link android.util.Log}
     * @return true if and only if this logging is enabled for the given level
     */
    public boolean isLoggable(int level) {
        // Compares against the threshold cached by the constructor.
        return this.level <= level;
    }

    protected String format(String msg, Object... params) {
        // Formats only when arguments are given, so a message containing '%' with no arguments is
        // logged unchanged. Locale.US keeps number formatting the same on every device locale.
        if (params != null && params.length > 0) {
            msg = String.format(Locale.US, msg, params);
        }
        return prefix.concat(msg);
    }

    public void verbose(String message, Object... args) {
        if (isLoggable(Log.VERBOSE)) {
            Log.v(tag, format(message, args));
        }
    }

    /**
     * Send a {@link Log#DEBUG} log message. The params will be inserted int the msgFormat using
     * {@link String#format(String, Object...)}, so they should match what the format expects.
     *
     * @param msgFormat A string formatted as per {@link String#format(String, Object...)}
     * @param params    the parameters to insert into the msgFormat
     */
    public void debug(String msgFormat, Object... params) {
        if (isLoggable(Log.DEBUG)) {
            Log.d(tag, format(msgFormat, params));
        }
    }

    /**
     * Warnings and errors skip the isLoggable check and are always sent to Log.
     */
    public void warn(String message, Object... args) {
        Log.w(tag, format(message, args));
    }

    public void error(String message, Object... args) {
        Log.e(tag, format(message, args));
    }

    /**
     * What a Terrible Failure
     */
    public void wtf(Throwable cause) {
        Log.wtf(tag, cause);
    }

    /**
     * What a Terrible Failure
     */
    public void wtfWithThrowable(String message, Throwable cause, Object... args) {
        Log.wtf(tag, format(message, args), cause);
    }

    public void errorWithThrowable(String message, Throwable throwable, Object... args) {
        Log.e(tag, format(message, args), throwable);
    }

}
