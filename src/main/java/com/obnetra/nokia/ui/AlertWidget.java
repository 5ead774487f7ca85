package com.obnetra.nokia.ui;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.obnetra.common.Logger;
import com.obnetra.common.ResourceImages;
import com.obnetra.common.VideoView;
import com.obnetra.common.ui.Widget;
import com.obnetra.common.ui.TextPainter;

/**
 * Overlay that draws a title in the bar image at the top and centres the remaining message lines
 * on a white panel.
 */
public final class AlertWidget extends Widget {
    
	private VideoView screen;
	private Image icon;
    private String[] lines;
    private Font bodyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    private int totalHeight = 0;
    
	public AlertWidget(VideoView screen, String title, String message) {
    	Logger.log(300, "AlertWidget constructed", null);
    	this.screen = screen;
    	
    	// Break lines
    	Vector v = new Vector();
    	int index;
    	// The title is always lines[0], so body lines start at index 1; "a\nb" yields title, "a",
    	// "b", and a trailing newline adds an empty last line.
    	v.addElement(title);
    	while((index = message.indexOf("\n")) != -1){
    		v.addElement(message.substring(0, index));
    		message = message.substring(index+1);
    	}
    	v.addElement(message);
    	lines = new String[v.size()];
    	for(int i=0;i<lines.length;i++)
    		lines[i] = (String)v.elementAt(i);
    	
    	// Measure text
		totalHeight = bodyFont.getHeight()*lines.length;
	
		// Load image
        try {
            icon = ResourceImages.loadImage("/com/obnetra/nokia/ui/res/annunciator_bar.png");
        } catch (IOException e) {
            Logger.log(1000, "Bar not found", e.toString());
        }
	}

	public void handle(Object v) {
        Graphics g = (Graphics) v;
        // Title bar
        if (icon != null) {
        	g.drawImage(icon, 0, 0, Graphics.TOP | Graphics.LEFT);
        	if(lines.length > 0){
        		g.setFont(titleFont);
        		TextPainter.drawWhiteText(g, lines[0], screen.getWidth() / 2, 20, Graphics.BASELINE | Graphics.HCENTER);
        	}
        }
        
        // Fill background with white
		g.setFont(bodyFont);
        g.setColor(0xffffff);
        // The panel starts at y 31 and ends 28 px above the bottom; on a 320 px screen it covers
        // rows 31 to 291.
        g.fillRect(0, 31, screen.getWidth(), screen.getHeight()-59);
        
        // Center text lines
        for (int i = 1; i < lines.length; i++) {
        	// With a 320 px screen, a 20 px font and totalHeight 60, body line 1 starts at y 130
        	// and line 2 at y 150.
        	TextPainter.drawBlackText(g, lines[i], screen.getWidth() / 2, 
        			(screen.getHeight()-totalHeight)/2+(i-1)*bodyFont.getHeight(), Graphics.TOP | Graphics.HCENTER);
		}
    }

}
