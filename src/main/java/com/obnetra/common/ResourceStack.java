package com.obnetra.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connection;

/**
 * Tracks open connections and streams so that each is closed once.
 */
public final class ResourceStack {
    private final Vector open = new Vector();

    public final void push(final Object resource) {
        open.addElement(resource);
    }

    /**
     * Closes the resource and forgets it. Null is allowed, and a failure to close is ignored.
     */
    public final void close(final Object resource) {
        if (resource == null) {
            return;
        }
        open.removeElement(resource);
        try {
            if (resource instanceof Connection) {
                ((Connection) resource).close();
            } else if (resource instanceof InputStream) {
                ((InputStream) resource).close();
            } else if (resource instanceof OutputStream) {
                ((OutputStream) resource).close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Closes what is still tracked, the latest first.
     */
    public final void closeAll() {
        while (!open.isEmpty()) {
            close(open.lastElement());
        }
    }
}
