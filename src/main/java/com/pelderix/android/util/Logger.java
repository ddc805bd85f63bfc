/*
 * Gates logging through one static level and forwards allowed calls to android.util.Log with a
 * shared tag prefix. Each log method emits only when the current level is at or below its own
 * constant, so the default ERROR passes only error calls and SILENT passes none. setLevel clamps
 * numbers and maps names onto the constants, and the prefix is prepended to every tag.
 */
package com.pelderix.android.util;

import android.util.Log;

/**
 * This can be used for Logging for Debugging.
 */
public class Logger {

    /**
     * SILENT is greater than ERROR, so every "level <=" check below fails while it is set.
     */
    public static final int VERBOSE = 1, DEBUG = 2, INFO = 3, WARN = 4, ERROR = 5, SILENT = 666;

    private static int level = ERROR;

    private static String prefix = "";

    public static String getPrefix() {
        return prefix;
    }

    public static void setPrefix(String value) {
        // Null becomes empty so that prefix + tag never produces a literal "null" in the tag.
        prefix = value == null ? "" : value;
    }

    public static int getLevel() {
        return level;
    }

    /**
     * Values below 1 become VERBOSE, and any value above 5 other than exactly 666 becomes ERROR.
     * For example, setLevel(0) stores 1 and setLevel(10) stores 5.
     */
    public static void setLevel(int value) {
        if (value < VERBOSE) value = VERBOSE;
        else if (value > ERROR && value != SILENT) value = ERROR;
        level = value;
    }

    public static void setLevel(String levelName) {
        // Matching ignores case. Null or an unknown name matches no branch and throws
        // IllegalArgumentException.
        if ("VERBOSE".equalsIgnoreCase(levelName)) setLevel(VERBOSE);
        else if ("DEBUG".equalsIgnoreCase(levelName)) setLevel(DEBUG);
        else if ("INFO".equalsIgnoreCase(levelName)) setLevel(INFO);
        else if ("WARN".equalsIgnoreCase(levelName)) setLevel(WARN);
        else if ("ERROR".equalsIgnoreCase(levelName)) setLevel(ERROR);
        else if ("SILENT".equalsIgnoreCase(levelName)) setLevel(SILENT);
        else throw new IllegalArgumentException("Specified log level not supported: " + levelName);
    }

    public static boolean isVerboseEnabled() {
        // Equality here has the same effect as "<=", because clamping keeps the level from going
        // below VERBOSE.
        return level == VERBOSE;
    }

    public static void verbose(final String tag, final String message) {
        if (level == VERBOSE)
            Log.v(prefix + tag, message);
    }

    public static void verbose(final String tag, final String message, final Exception exception) {
        if (level == VERBOSE)
            Log.v(prefix + tag, message, exception);
    }

    public static boolean isDebugEnabled() {
        return level <= DEBUG;
    }

    public static void debug(final String tag, final String message) {
        if (level <= DEBUG)
            Log.d(prefix + tag, message);
    }

    public static void debug(final String tag, final String message, final Exception exception) {
        if (level <= DEBUG)
            Log.d(prefix + tag, message, exception);
    }

    public static boolean isInfoEnabled() {
        return level <= INFO;
    }

    public static void info(final String tag, final String message) {
        if (level <= INFO)
            Log.i(prefix + tag, message);
    }

    public static void info(final String tag, final String message, final Exception exception) {
        if (level <= INFO)
            Log.i(prefix + tag, message, exception);
    }

    public static boolean isWarnEnabled() {
        return level <= WARN;
    }

    public static void warn(final String tag, final String message) {
        if (level <= WARN)
            Log.w(prefix + tag, message);
    }

    public static void warn(final String tag, final String message, final Exception exception) {
        if (level <= WARN)
            Log.w(prefix + tag, message, exception);
    }

    public static boolean isErrorEnabled() {
        // False only while the level is SILENT.
        return level <= ERROR;
    }

    public static void error(final String tag, final String message) {
        if (level <= ERROR)
            Log.e(prefix + tag, message);
    }

    public static void error(final String tag, final String message, final Exception exception) {
        if (level <= ERROR)
            Log.e(prefix + tag, message, exception);
    }

}
