package com.obnetra.common;

import com.obnetra.common.ui.Widget;
import com.obnetra.nokia.streaming.Viewfinder;

/**
 * A screen made of overlays, drawn in the order they were added, over the camera's viewfinder.
 */
public interface VideoView extends EventDispatcher {

    /**
     * Removes every overlay.
     */
    void release();

    void addOverlay(Widget overlay);

    void removeOverlay(Widget overlay);

    /**
     * Removes the overlay at the given index.
     */
    void removeOverlayAt(int index);

    int getOverlayCount();

    Widget getOverlay(int index);

    /**
     * Returns the soft keys to their first state.
     */
    void reset();

    void setViewfinder(Viewfinder viewfinder);

    Viewfinder getViewfinder();

    /**
     * Asks for a repaint, and for the viewfinder and media to come back.
     */
    void setFlags(boolean repaint, boolean streaming);

    int getWidth();

    int getHeight();
}
