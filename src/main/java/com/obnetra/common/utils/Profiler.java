/*
 * Measures the time since start() and logs it through Logger with the value 800.
 */
package com.obnetra.common.utils;

import com.obnetra.common.Logger;

public final class Profiler {
    private long startTime;

    public final void start() {
        startTime = System.currentTimeMillis();
    }

    private long elapsedMillis() {
        return System.currentTimeMillis() - startTime;
    }

    /**
     * Does not reset startTime, so repeated calls report the cumulative time since the last
     * start(). Before any start(), the elapsed value is the full current clock reading.
     */
    public final void log(String operation) {
        Logger.log(800, "PROFILING " + operation,
                Long.toString(elapsedMillis()) + "ms");
    }
}
