package com.obnetra.common.logging;

import com.obnetra.common.utils.ObjectQueue;

/**
 * Keeps each entry until it is taken for the server, while debug is on here and the application
 * is in debug mode; warnings and errors (level 900 and up) are also printed.
 */
public final class FileLogger extends Logger {
    private final ObjectQueue pending = new ObjectQueue();
    private boolean debug = true;
    private boolean closed;

    public final synchronized void log(final int level, final String label, final Object value) {
        final String text = level + " " + label + (value != null ? ": " + value : "");
        if (level >= 900) {
            System.out.println(text);
        }
        if (debug && !closed && com.obnetra.common.Logger.isDebug()) {
            pending.add(text);
        }
    }

    public final synchronized boolean hasPending() {
        return !pending.isEmpty();
    }

    public final synchronized String takeText() {
        return pending.isEmpty() ? null : (String) pending.poll();
    }

    public final synchronized void setDebug(final boolean debug) {
        this.debug = debug;
    }

    public final synchronized boolean isLogDisabled() {
        return !debug;
    }

    public final synchronized void close() {
        closed = true;
    }
}
