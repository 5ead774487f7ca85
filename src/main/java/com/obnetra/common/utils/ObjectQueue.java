/*
 * First-in first-out queue over a Vector. add appends at the end, and poll removes index 0 and
 * shifts the rest down.
 */
package com.obnetra.common.utils;

import java.util.Vector;

public class ObjectQueue {
    private Vector items;

    public ObjectQueue() {
        items = new Vector();
    }

    public void add(Object item) {
        items.addElement(item);
    }

    /**
     * On an empty queue, Vector.elementAt(0) throws ArrayIndexOutOfBoundsException, and poll fails
     * the same way, so check isEmpty first.
     */
    public final Object peek() {
        return items.elementAt(0);
    }

    public final Object poll() {
        Object res = peek();
        items.removeElementAt(0);
        return res;
    }

    public final boolean isEmpty() {
        return items.isEmpty();
    }

    public final int size() {
        return items.size();
    }
}
