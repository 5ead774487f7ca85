package com.obnetra.nokia.streaming;

import com.obnetra.common.Logger;

import javax.microedition.media.MediaException;
import javax.microedition.media.control.VideoControl;

/**
 * Wraps a VideoControl so callers can place, size and show the camera preview, and keeps the last
 * visibility set through it.
 */
public final class Viewfinder {
    private boolean visible;
    private VideoControl control;
    
    public Viewfinder(VideoControl c) {
        control = c;
    }
    
    public final boolean isVisible() {
        return visible;
    }
    
    public final void setLocation(int x, int y) {
        control.setDisplayLocation(x, y);
    }
    
    public final void setSize(int width, int height) {
        try {
            control.setDisplaySize(width, height);
        } catch(MediaException me) {
            // A failed resize is only logged, so the caller goes on with the previous size.
            Logger.log(1000, "Couldn't set viewfinder size", me.toString());
        }
    }
    
    public final void setDisplayMode(Object canvas) {
        control.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, canvas);
    }
    
    /**
     * The flag changes only after setVisible returns without throwing.
     */
    public final void setVisible(boolean yes) {
        Logger.log(300, "Viewfinder setVisible("+yes+")", null);
        control.setVisible(yes);
        visible = yes;
    }
}
