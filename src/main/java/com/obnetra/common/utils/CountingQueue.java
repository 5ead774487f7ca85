package com.obnetra.common.utils;

/**
 * Queue that counts every add. Polling does not lower the count, so getCount reports the total
 * number of items ever added, not size().
 */
public final class CountingQueue extends ObjectQueue {
    private int count;

    public final void add(Object item) {
        super.add(item);
        count++;
    }

    public final int getCount() {
        return count;
    }
}
