package com.obnetra.nokia.ui;

import com.obnetra.nokia.NokiaQikMIDlet;
import com.obnetra.nokia.streaming.Viewfinder;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import com.obnetra.common.ControlCenter;
import com.obnetra.common.Event;
import com.obnetra.common.Logger;
import com.obnetra.common.VideoView;
import com.obnetra.common.ui.Widget;
import com.obnetra.common.ui.CommonMenus;
import com.obnetra.common.ui.MenuSelectedEvent;

/**
 * Canvas used when critical API access is denied.
 */
public final class LowPermissionCanvas extends Canvas implements Runnable, VideoView {

	/** MIDlet instance */
    private NokiaQikMIDlet midlet;
    
    /** Drawables */
    private Vector widgets = new Vector();
    
    /** Central controller */
    private ControlCenter controller;

    /** Update thread */
    private Thread thread;

	/** Widget that responds to specific game actions */
    private MenuWidget keyTarget;

    /**
     * Creates the canvas.
     * @param midlet midlet instance
     */
    public LowPermissionCanvas(NokiaQikMIDlet midlet){
    	Logger.log(300, "LowPermissionCanvas constructed", null);
    	this.midlet = midlet;
        this.setFullScreenMode(true);
    }
    
	/**
	 * Stubs: this canvas has no viewfinder.
	 */
	public void setViewfinder(Viewfinder viewfinder) { /* Do nothing */ }
	public Viewfinder getViewfinder() { return null; }

	/**
     * Adds an overlay to the renderer.
     * @param overlay overlay instance
     */
    public void addOverlay(Widget overlay) {
        // Overlays are drawn in insertion order, so later ones are on top. The last MenuWidget
        // added becomes keyTarget, and removeOverlay and release do not clear it.
        widgets.addElement(overlay);
        if(overlay instanceof MenuWidget)
        	keyTarget = (MenuWidget)overlay;
    }
    
    /**
     * Removes an overlay from the renderer.
     * @param overlay overlay
     */
    public void removeOverlay(Widget overlay) {
        widgets.removeElement(overlay);
    }

    public void release() {
        widgets.removeAllElements();
    }
    
    public void removeOverlayAt(int index) {
    	// Removes the overlay at this index; an out-of-range index throws.
    	widgets.removeElementAt(index);
    }
    
    /**
     * Gets the overlay at the given index.
     * @param i ZIndex
     */
    public Widget getOverlay(int i) {
        return (Widget)widgets.elementAt(i);
    }
    
    /**
     * Gets number of overlays.
     * @return overlay count
     */
    public int getOverlayCount() {
        return widgets.size();
    }
    
	public void setFlags(boolean repaint, boolean streaming) { /* Do nothing */ }

	public void reset() {
        if(keyTarget != null){
        	// Right soft key becomes EXIT and left becomes IGNORE, the two items dispatch handles.
        	keyTarget.setRightCommand(CommonMenus.EXIT);
        	keyTarget.setLeftCommand(CommonMenus.IGNORE);
        }
	}

	public void init(ControlCenter c) {
		controller = c;
		// The repaint thread runs until close nulls the field; it exits after at most one more
		// 100 ms sleep.
		thread = new Thread(this);
        thread.start();
        Display.getDisplay(midlet).setCurrent(this);
        // Debug stays off while this canvas is shown; choosing IGNORE turns it back on after
        // stopping the engine.
        Logger.getLogger().setDebug(false);
	}

	public void close() {
		thread = null;
	}

	public ControlCenter getCenter() {
		return controller;
	}
	
    public void dispatch(Event ev) {
    	if(ev instanceof MenuSelectedEvent){
	    	MenuSelectedEvent me = (MenuSelectedEvent)ev;
	    	// EXIT calls quit(false, true); other menu items and events are ignored.
	    	if(me.getItem() == CommonMenus.EXIT)
	    		Logger.quit(false, true);
	    	else if(me.getItem() == CommonMenus.IGNORE){
	    		midlet.stopEngine();
	    		Logger.getLogger().setDebug(true);
	    	}
    	}
	}

	public void run() {
    	while(thread != null){
    		repaint();
    		try { 
    			Thread.sleep(100);
    		} catch (InterruptedException e) { }
    	}
	}

    protected void paint(Graphics g) {
    	// If one overlay throws, the exception is logged and the rest are still drawn.
    	for(int i = 0; i < widgets.size(); ++i) {
            try {
                ((Widget)widgets.elementAt(i)).handle(g);
            } catch (Exception ex) {
                Logger.log(900, "Some widget caused exception at rendering", ex.toString());
                Logger.log(800, "This widget is", widgets.elementAt(i).toString());
            }
        }
    }
    
    protected void keyPressed(int keyCode) {
        try {
            // Keys go from the topmost overlay down, and the first handler returning true stops
            // the walk. An exception skips the remaining handlers.
            for (int i = widgets.size() - 1; i >= 0; --i) {
                if (widgets.elementAt(i) instanceof KeyHandler) {
                    if (((KeyHandler)widgets.elementAt(i)).consumeKey(keyCode, getGameAction(keyCode)))
                        break;
                }
            }
        } catch (Exception ex) {
            Logger.log(900, "Some widget caused exception at key press handler", ex.toString());
        }
    }
    
    protected void keyReleased(int keyCode) {
        try {
            for (int i = widgets.size() - 1; i >= 0; --i) {
                if (widgets.elementAt(i) instanceof KeyHandler) {
                    // Release passes only the game action, not the raw key code.
                    if (((KeyHandler)widgets.elementAt(i)).consumeGameAction(getGameAction(keyCode)))
                        break;
                }
            }
        } catch (Exception ex) {
            Logger.log(900, "Some widget caused exception at key press handler", ex.toString());
        }
    }

}
