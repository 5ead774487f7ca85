package com.obnetra.nokia.streaming;

import com.obnetra.common.AbstractSession;
import com.obnetra.common.utils.CountingQueue;
import com.obnetra.nokia.ui.NokiaQikCanvas;

public final class PlaybackClock extends AbstractSession {
    private CountingQueue segments;
    
    /**
     * -1 means not set.
     */
    long startTime = -1;
    long pauseTime = -1;
    
    public PlaybackClock() {
        segments = new CountingQueue();
    }
    
    public final CountingQueue getSegments() {
        return segments;
    }
    
    /**
     * Elapsed time: full chunks counted so far plus the time of the current one.
     */    
    public final long getDuration() {
        // Current chunk time plus maxRecordMillis per counted full chunk. Once endTime is set, the
        // last counted chunk is the current one, hence count-1. Example: maxRecordMillis 30000,
        // count 3, 5000 ms into the chunk gives 95000.
        if(sessionStartTime != -1) {
            return
            (endTime != -1 ? ((endTime>startTime) ? (endTime - startTime) : 0) : ((pauseTime != -1 ? pauseTime : System.currentTimeMillis()) - startTime)) 
            + 
            NokiaQikCanvas.maxRecordMillis * (endTime != -1 ? (segments.getCount()-1) : segments.getCount());
        }
        return 0;
    }
    
    public final void startTiming() {
        // A new chunk also clears any earlier pause.
        startTime = System.currentTimeMillis();
        pauseTime = -1;
    }
    
    public final void pauseTiming() {
        pauseTime = System.currentTimeMillis();
    }
}
