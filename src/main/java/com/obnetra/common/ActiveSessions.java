/*
 * Static registry of sessions plus a pointer to the current one. register stamps the start time,
 * appends the session and makes it current; endCurrent only stamps an end time, so the list keeps
 * growing and count and getAt expose every session ever registered, at index 0 to count() minus 1.
 */
package com.obnetra.common;

import java.util.Vector;

/**
   Holds a list of live sessions.
 */
public final class ActiveSessions {

    private static AbstractSession current;
    private static boolean detailsVisible;
    private static Vector sessions = new Vector();

    public static boolean register(AbstractSession session) {
        current = session;
        current.sessionStartTime = System.currentTimeMillis();
        // The same session registered twice appears twice in the list.
        sessions.addElement(current);
        return true;
    }

    public static boolean endCurrent() {
        if (current != null) {
            current.endTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    public static AbstractSession getCurrent() {
        return current;
    }

    public static void setCurrent(AbstractSession session) {
        current = session;
    }

    public static boolean isDetailsVisible() {
        return detailsVisible;
    }

    public static void setDetailsVisible(boolean state) {
        Logger.log(300, "Details visible", state ? "on" : "off");
        detailsVisible = state;
    }

    public static int count() {
        return sessions.size();
    }

    public static AbstractSession getAt(int pos) {
        return (AbstractSession) sessions.elementAt(pos);
    }
}
