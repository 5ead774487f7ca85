package com.obnetra.common;

import com.obnetra.common.ui.Command2;
import com.obnetra.nokia.streaming.Viewfinder;

/**
 * A screen made of overlays, drawn in the order they were added, over the camera's viewfinder.
 */
public interface VideoView extends EventDispatcher {

    /**
     * Removes every overlay.
     */
    void release();

    void addOverlay(Command2 overlay);

    void removeOverlay(Command2 overlay);

    /**
     * Removes the overlay at the given index.
     */
    void setMode(int index);

    int getFrameCount();

    Command2 getOverlay(int index);

    /**
     * Returns the soft keys to their first state.
     */
    void reset();

    void setStreamer(Viewfinder streamer);

    Viewfinder getStreamer();

    /**
     * Asks for a repaint, and for the viewfinder and media to come back.
     */
    void setFlags(boolean repaint, boolean streaming);

    int getWidth();

    int getHeight();
}
