package com.obnetra.common;

import com.obnetra.common.logging.FileLogger;
import com.obnetra.nokia.NokiaQikMIDlet;

import java.util.Hashtable;

/**
   Static access to the logger, the settings and the midlet.
 */
public abstract class Logger {
    /**
     * Platform properties.
     */
    private static Hashtable properties = new Hashtable();
    /**
     * Null until init; getVersion, getPlatform and quit fall back when it is unset.
     */
    private static NokiaQikMIDlet midlet;
    /**
     * Null until init, so log, takeLogEntry and hasPendingLog throw NullPointerException if called
     * earlier.
     */
    private static com.obnetra.common.logging.Logger logger;
    /**
     * Loaded from the record store when this class is first initialized, before init runs.
     */
    private static final Settings settings = Settings.load();
    public static String logDirectory = "logDir";
    private static boolean debug = false;

    /**
       Asks the midlet to quit.
     */
    public static void quit(final boolean forced, final boolean keepLog) {
        if (midlet != null) {
            midlet.quit(forced, keepLog);
        }
    }

    /**
       Returns the underlying logger.
     */
    public static com.obnetra.common.logging.Logger getLogger() {
        return Logger.logger;
    }

    /**
       Takes the oldest log entry waiting to be sent.
     */
    public static String takeLogEntry() {
        return Logger.logger.takeText();
    }

    /**
       Returns true while log entries wait to be sent to the server.
     */
    public static boolean hasPendingLog() {
        return logger.hasPending();
    }

    /**
     * Remembers the midlet and creates the logger. The threshold is not used.
     */
    public static void init(final NokiaQikMIDlet parent, final int stripThreshold) {
        midlet = parent;
        logger = new FileLogger();
    }

    /**
     * Logs a message.
     */
    public static void log(final int level, final String label, final Object value) {
        Logger.logger.log(level, label, value);
    }

    /**
     * Returns the settings.
     */
    public static Settings getSettings() {
        return settings;
    }

    /**
     * Returns a property.
     */
    public static String getProperty(final String what) {
        return (String) properties.get(what);
    }

    public static boolean isDebug() {
        return Logger.debug;
    }

    public static void setDebug(final boolean debug) {
        Logger.debug = debug;
    }

    public static String getVersion() {
        if (midlet != null) {
            return midlet.getVersion();
        }

        // Fallback used before init.
        return "0.0.1";
    }

    public static String getPlatform() {
        if (midlet != null) {
            return midlet.getProtocolVersion();
        }

        // Fallback used before init.
        return "J2ME";
    }
}
