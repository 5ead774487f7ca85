package com.obnetra.common.logging;

import java.io.IOException;

/**
 * Keeps the log entries that are to be sent to the server.
 */
public abstract class Logger {

    public abstract void log(int level, String label, Object value);

    /**
     * True while an entry waits to be taken.
     */
    public abstract boolean hasPending();

    /**
     * Takes the oldest waiting entry.
     */
    public abstract String takeText();

    /**
     * Entries are kept only while debug is on.
     */
    public abstract void setDebug(boolean debug);

    public abstract boolean isLogDisabled() throws IOException;

    public abstract void close() throws IOException;
}
