package cn.garmevio.apiManage.utils.log;

import timber.log.Timber;

public class PLog {

    public static boolean enabled = true;

    protected PLog() { }

    public static Timber.Tree getTree(String tag) {
        return Timber.a(tag);
    }

    public static void logVerbose(String msg, Object... args) {
        if (msg == null) {
            msg = "null";
        }

        Timber.a(msg, args);
    }

    public static void logInfo(String msg, Object... args) {
        if (msg == null) {
            msg = "null";
        }

        Timber.b(msg, args);
    }

    public static void logWarning(String msg, Object... args) {
        if (msg == null) {
            msg = "null";
        }

        Timber.c(msg, args);
    }

    public static void logThrowable(Throwable t, String msg, Object... args) {
        if (msg == null) {
            msg = "null";
        }

        Timber.a(t, msg, args);
    }

    public static void logDebug(String msg, Object... args) {
        if (msg == null) {
            msg = "null";
        }

        Timber.d(msg, args);
    }

    public static void logXml(String xml) {
        Timber.a(LogParser.formatXml(xml), new Object[0]);
    }

    public static void logJson(String json) {
        Timber.a(LogParser.formatJson(json), new Object[0]);
    }

    public static void logObject(Object obj) {
        Timber.a(LogParser.formatObject(obj), new Object[0]);
    }
}
