package com.obnetra.nokia.ui;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.obnetra.common.Event;
import com.obnetra.common.Logger;
import com.obnetra.common.ResourceImages;
import com.obnetra.common.VideoView;
import com.obnetra.common.events.NetworkEvent;
import com.obnetra.common.events.SequencedEvent;
import com.obnetra.common.ui.Widget;
import com.obnetra.nokia.networking.NokiaEdgeTransmitter;

/**
 * Shows a network state icon driven by NetworkEvent codes and takes the transmitter from sequence
 * 1 of a SequencedEvent.
 */
public final class NetworkWidget extends Widget {
    
	private NokiaEdgeTransmitter transmitter;
	private Image barImage;
    private int width;
	private Image iconOff;
	private Image iconWeak;
	private Image iconBlink;
	private Image currentIcon;
	private long lastBlinkTime;
	private Image alertIcons;
	private VideoView screen;

	public NetworkWidget(VideoView screen) {
    	Logger.log(300, "NetworkWidget constructed", null);
    	this.screen = screen;

		barImage = Image.createImage(30, 5);
    	Graphics g = barImage.getGraphics();
    	g.setColor(0xffffff);
    	g.fillRect(0, 0, 30, 5);
    	g.setColor(0xcedd73);
    	g.fillRect(0, 0, 8, 5);
    	g.setColor(0x91a324);
    	g.fillRect(10, 0, 8, 5);
    	
        try {
            // The three states are 69x8 strips stacked at y 0, 8 and 16 of one sheet. If loading
            // fails, the remaining icons stay null, and nothing is drawn while currentIcon is
            // null.
            iconOff = ResourceImages.loadCroppedImage("/com/obnetra/nokia/ui/res/network.png", 0, 0, 69, 8);
            iconWeak = ResourceImages.loadCroppedImage("/com/obnetra/nokia/ui/res/network.png", 0, 8, 69, 8);
            iconBlink = ResourceImages.loadCroppedImage("/com/obnetra/nokia/ui/res/network.png", 0, 16, 69, 8);
        } catch (IOException e) {
            Logger.log(1000, "Network icons not found", e.toString());
        }
        currentIcon = iconOff;
        
		barImage = Image.createImage(barImage);
        width = screen.getWidth();
        
        try {
            alertIcons = ResourceImages.loadImage("/com/obnetra/nokia/ui/res/alert_icons.png");
        } catch (IOException e) {
            Logger.log(1000, "Alert icons not found", e.toString());
        }
    }

    public boolean accepts(Event s) { 
    	// A NetworkEvent updates the icon but still returns false; only a SequencedEvent returns
    	// true.
    	if(s instanceof NetworkEvent){
    		NetworkEvent ev = (NetworkEvent)s;
            // Code 16 selects weak, 17 selects blink and stamps the time, 18 to 20 select off, and
            // any other code leaves the icon as it was.
            switch(ev.getCode()){
            	case 16:
                    currentIcon = iconWeak;
            		break;
            		
        		case 17:
        			currentIcon = iconBlink;
        			lastBlinkTime = System.currentTimeMillis();
        			break;
        			
            	case 18:
            	case 19:
            	case 20:
            		currentIcon = iconOff;
            		break;

            	default:
            		break;
            }
    	}
   		else if (s instanceof SequencedEvent) {
   			SequencedEvent ev = (SequencedEvent)s;
   			
   	    	switch(ev.getSequence()){
   	    		case 1:
   	    			// The cast requires sequence 1 data to be a NokiaEdgeTransmitter, and a null
   	    			// payload throws on toString.
   	    			transmitter = (NokiaEdgeTransmitter)ev.getData();
   	    			Logger.log(300, "Transmitter object gathered by UI", transmitter.toString());
   	    			break;

   	    		default:
   	    			break;
   	    	}
   	    	return true;
        }
        return false; 
    }
    
    public boolean isActive() {
        return true; 
    }

    public void handle(Object v) {
    	Graphics g = (Graphics)v;
    	// The blink strip is drawn only for 5000 ms after the last code 17, but its cell icon
    	// stays on screen.
    	if(currentIcon != null){
	        // Show signal strength widget
	    	if (currentIcon != iconBlink || System.currentTimeMillis() - lastBlinkTime <= 5000)
	    		g.drawImage(currentIcon, 24, 50, Graphics.VCENTER | Graphics.LEFT);
	    	
	    	// Draw widget icon
	    	g.setClip(0, 32, 24, 30);
	    	// The clip limits drawing to one 24x30 cell at (0,32), and the sheet is shifted left
	    	// by cell*24. Off uses cell 6 (x -144), blink cell 7 and weak cell 8.
	    	if(currentIcon == iconOff)
	        	g.drawImage(alertIcons, 6*-24, 32, Graphics.TOP | Graphics.LEFT);
	    	else if(currentIcon == iconBlink)
	    		g.drawImage(alertIcons, 7*-24, 32, Graphics.TOP | Graphics.LEFT);
	    	else if(currentIcon == iconWeak)
	    		g.drawImage(alertIcons, 8*-24, 32, Graphics.TOP | Graphics.LEFT);
	    	// Restores the full clip so later overlays are not cut off.
	    	g.setClip(0,0,screen.getWidth(),screen.getHeight());
    	}
    }
    
}
