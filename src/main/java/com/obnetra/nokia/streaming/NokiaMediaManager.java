package com.obnetra.nokia.streaming;

import com.obnetra.common.ControlCenter;
import com.obnetra.common.Logger;
import com.obnetra.common.events.CodeEvent;

import java.io.IOException;

import javax.microedition.media.Control;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;

/**
 * Singleton that owns the one camera capture player and the video and record controls found on it.
 */
public final class NokiaMediaManager implements PlayerListener {
    private Player player;
    private VideoControl videoControl;
    private RecordControl recordControl;
    private static NokiaMediaManager instance = null;
    private ControlCenter center;
    
    private NokiaMediaManager() {
        Logger.log(300, "NokiaMediaManager constructed", null);
    }
    
    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized NokiaMediaManager getInstance() {
        if (instance == null)
            instance = new NokiaMediaManager();
        return instance;
    }
        
    public final boolean initialize(ControlCenter center) {
        Logger.log(300, "NokiaMediaManager initialization", null);
        this.center = center;
        try {
            // Capture is requested at 176x144.
            player = Manager.createPlayer("capture://video?width=176&height=144");
            player.realize();
            Control[] controls = ((Controllable) player).getControls();
            
            // If a control type appears more than once, the last match is kept; a type never found
            // stays null.
            for (int i = 0; i < controls.length; ++i) {
                if (controls[i] instanceof VideoControl)
                    videoControl = (VideoControl) controls[i];
                if (controls[i] instanceof RecordControl)
                    recordControl = (RecordControl) controls[i];
                Logger.log(700, "Media control #"+(i+1), controls[i]);
            }
            // The listener is added only after start succeeds, so a failed start never leaves a
            // listener on the closed player.
            player.start();
            player.addPlayerListener(this);
            return true;
        } catch(MediaException me) {
            Logger.log(1000, "NokiaMediaManager.init() exception", me.toString());
            // On any failure the player is closed and false is returned; the controls found so far
            // are kept.
            close();
        } catch(IOException ioe) {
            Logger.log(1000, "NokiaMediaManager.init() exception", ioe.toString());
            close();
        }
        return false;
    }

    public final void restart() {
        try {
            // stop then deallocate takes the player back to REALIZED; each spin waits for the new
            // state before the next call.
            player.stop(); 
            while(player.getState() != Player.PREFETCHED);
            player.deallocate();
            while(player.getState() != Player.REALIZED);
            player.start();
        } catch (MediaException me) {
            Logger.log(1000, "Restart exception", me);
        }
    }
    
    public final void pause() {
        try {
            player.stop(); 
            while(player.getState() != Player.PREFETCHED);
            player.deallocate();
            while(player.getState() != Player.REALIZED);
        } catch (MediaException me) {
            Logger.log(1000, "Pause exception", me);
        }
    }
    
    public final void resume() {
        try {
        	// start is skipped when the player is already running.
        	if(player.getState() != Player.STARTED)	
        		player.start();
        } catch (MediaException me) {
            Logger.log(1000, "Resume exception", me);
        }
    }
    
    /**
     * Can be called repeatedly: the player is nulled after the first close. The stored controls
     * are not cleared.
     */
    public final void close() {
        Logger.log(300, "NokiaMediaManager close", null);
        if(player != null) {
            player.close();
            player = null;
        }
    }
    
    public final VideoControl getVideoControl() {
        return videoControl;
    }
    
    public final RecordControl getRecordControl() {
        return recordControl;
    }
    
    public final void playerUpdate(Player player, String event, Object eventData) {
        Logger.log(500, "Player state changed", event);
        // Only DEVICE_UNAVAILABLE is forwarded, as code 1; initialize must have set the center
        // first.
        if(event.equals(PlayerListener.DEVICE_UNAVAILABLE))
            center.dispatch(new CodeEvent(1));
    }
}
