/*
 * Thin static facade over Timber. The level methods replace a null message with the text "null"
 * and pass the message and format arguments on unchanged. logXml, logJson and logObject format
 * their input with LogParser and log the result at verbose level.
 */
package cn.garmevio.apiManage.utils.log;

import timber.log.Timber;

public class PLog {

    public static boolean enabled = true;

    protected PLog() { }

    /**
     * Timber.tag sets a one-time tag for the next log call and returns the tree that carries it.
     */
    public static Timber.Tree getTree(String tag) {
        return Timber.tag(tag);
    }

    public static void logVerbose(String msg, Object... args) {
        if (msg == null) {
            msg = "null";
        }

        Timber.v(msg, args);
    }

    public static void logInfo(String msg, Object... args) {
        if (msg == null) {
            msg = "null";
        }

        Timber.i(msg, args);
    }

    public static void logWarning(String msg, Object... args) {
        if (msg == null) {
            msg = "null";
        }

        Timber.w(msg, args);
    }

    public static void logThrowable(Throwable t, String msg, Object... args) {
        if (msg == null) {
            msg = "null";
        }

        Timber.e(t, msg, args);
    }

    public static void logDebug(String msg, Object... args) {
        if (msg == null) {
            msg = "null";
        }

        Timber.d(msg, args);
    }

    public static void logXml(String xml) {
        // An empty argument array is passed, so the formatted text is the whole message.
        Timber.v(LogParser.formatXml(xml), new Object[0]);
    }

    public static void logJson(String json) {
        Timber.v(LogParser.formatJson(json), new Object[0]);
    }

    public static void logObject(Object obj) {
        Timber.v(LogParser.formatObject(obj), new Object[0]);
    }
}
