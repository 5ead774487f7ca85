package com.obnetra.nokia.ui;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.obnetra.common.ActiveSessions;
import com.obnetra.common.AbstractSession;
import com.obnetra.common.Logger;
import com.obnetra.common.ResourceImages;
import com.obnetra.common.VideoView;
import com.obnetra.common.ui.Widget;
import com.obnetra.common.ui.TextPainter;
import com.obnetra.nokia.streaming.PlaybackClock;

/**
 * Overlay for the recording indicator, elapsed-time digits, playback progress, optional detail
 * text and the privacy and chat icons.
 */
public final class StreamWidget extends Widget {
    
	private VideoView screen;

	private Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private AbstractSession stream;
	private long lastStreamTime;
	private Image recordIcon;
	private Image[] digitImages;
	private Image endDotIcon;
	private Image separatorIcon;
	private int recordX;
	private int endDotX;
	private int separatorX;
	private int digitX0;
	private int digitX1;
	private int digitX3;
	private int digitX4;
	private Image alertIcons;
	private Image durationLabel;
	private int durationX;

	public StreamWidget(VideoView screen) {
    	Logger.log(300, "StreamWidget constructed", null);
    	this.screen = screen;

        try {
            // All glyphs come from one sheet. Digits 0 to 9 sit side by side from x 20 with widths
            // 7,5,6,6,7,5,6,6,6,6. A failed load leaves this and the later images null.
            recordIcon = ResourceImages.loadCroppedImage("/com/obnetra/nokia/ui/res/rec.png", 0, 0, 20, 8);
            durationLabel = ResourceImages.loadCroppedImage("/com/obnetra/nokia/ui/res/rec.png", 0, 8, 38, 8);
            digitImages = new Image[] {
            	ResourceImages.loadCroppedImage("/com/obnetra/nokia/ui/res/rec.png", 20, 0, 7, 8),
            	ResourceImages.loadCroppedImage("/com/obnetra/nokia/ui/res/rec.png", 27, 0, 5, 8),
            	ResourceImages.loadCroppedImage("/com/obnetra/nokia/ui/res/rec.png", 32, 0, 6, 8),
            	ResourceImages.loadCroppedImage("/com/obnetra/nokia/ui/res/rec.png", 38, 0, 6, 8),
            	ResourceImages.loadCroppedImage("/com/obnetra/nokia/ui/res/rec.png", 44, 0, 7, 8),
            	ResourceImages.loadCroppedImage("/com/obnetra/nokia/ui/res/rec.png", 51, 0, 5, 8),
            	ResourceImages.loadCroppedImage("/com/obnetra/nokia/ui/res/rec.png", 56, 0, 6, 8),
            	ResourceImages.loadCroppedImage("/com/obnetra/nokia/ui/res/rec.png", 62, 0, 6, 8),
            	ResourceImages.loadCroppedImage("/com/obnetra/nokia/ui/res/rec.png", 68, 0, 6, 8),
            	ResourceImages.loadCroppedImage("/com/obnetra/nokia/ui/res/rec.png", 74, 0, 6, 8)
            };
        	endDotIcon = ResourceImages.loadCroppedImage("/com/obnetra/nokia/ui/res/rec.png", 85, 0, 5, 8);
        	separatorIcon = ResourceImages.loadCroppedImage("/com/obnetra/nokia/ui/res/rec.png", 81, 0, 4, 8);
        } catch (IOException e) {
            Logger.log(1000, "Stream icons not found", e.toString());
        }
        // Layout runs right to left from the screen edge. On a 240 px screen: record 173, duration
        // label 155, digit centres 201 and 208, separator 212, digit centres 219 and 226, end dot
        // 235. The +3 centres a glyph in its 7 px slot.
        recordX = screen.getWidth() - 5 - 5 - 7 - 7 - 4 - 7 - 7 - 5 - 20;
        durationX = screen.getWidth() - 5 - 5 - 7 - 7 - 4 - 7 - 7 - 5 - 38;
        endDotX = screen.getWidth() - 5;
        separatorX = screen.getWidth() - 5 - 5 - 7 - 7 - 4;
        digitX0 = screen.getWidth() - 5 - 5 - 7 - 7 - 4 - 7 - 7 + 3;
        digitX1 = screen.getWidth() - 5 - 5 - 7 - 7 - 4 - 7 + 3;
        digitX3 = screen.getWidth() - 5 - 5 - 7 - 7 + 3;
        digitX4 = screen.getWidth() - 5 - 5 - 7 + 3;
        
        try {
            alertIcons = ResourceImages.loadImage("/com/obnetra/nokia/ui/res/alert_icons.png");
        } catch (IOException e) {
            Logger.log(1000, "Alert icons not found", e.toString());
        }
    }

    public void handle(Object v) {
    	Graphics g = (Graphics)v;
    	g.setFont(smallFont);
    	// Keeps the last session for 5000 ms after it stops being current, so the status does not
    	// vanish at once.
    	if (ActiveSessions.getCurrent() != null){
    		stream = ActiveSessions.getCurrent();
    		drawStatus(g, stream);
    		lastStreamTime = System.currentTimeMillis();
    	}
    	else if(stream != null && System.currentTimeMillis()-lastStreamTime < 5000)
    		drawStatus(g, stream);
    	
    	// Participant icons are drawn on every frame, even with no session.
    	drawParticipants(g, Logger.getSettings().getPrivacy(), Logger.getSettings().isChatOn());
    }
    
    private void drawStatus(Graphics g, AbstractSession s){
    	// Stream icons
    	long dur = s.getDuration();
    	// Only characters 0, 1, 3 and 4 of the formatted time are drawn. Index 2 gets the
    	// separator glyph instead, and non-digits and later characters draw nothing.
    	String tmp = TextPainter.formatTime(dur);
    	// The record icon and end dot appear only between start and end.
    	if (s.isStarted() && !s.isEnded()) {
    	    g.drawImage(recordIcon, recordX, 40, Graphics.VCENTER | Graphics.LEFT);
    	    g.drawImage(endDotIcon, endDotX, 40, Graphics.VCENTER | Graphics.LEFT);
    	}
	    for(int i=0;i<tmp.length();i++){
	    	char symbol = tmp.charAt(i);
	    	Image img = null;
	    	switch(symbol){
	    		case '0': img = digitImages[0]; break;
	    		case '1': img = digitImages[1]; break;
	    		case '2': img = digitImages[2]; break;
	    		case '3': img = digitImages[3]; break;
	    		case '4': img = digitImages[4]; break;
	    		case '5': img = digitImages[5]; break;
	    		case '6': img = digitImages[6]; break;
	    		case '7': img = digitImages[7]; break;
	    		case '8': img = digitImages[8]; break;
	    		case '9': img = digitImages[9]; break;
	    	}
	    	if(img != null){
	    		if(i==0)
			    	g.drawImage(img, digitX0, 40, Graphics.VCENTER | Graphics.HCENTER);
	    		if(i==1)
			    	g.drawImage(img, digitX1, 40, Graphics.VCENTER | Graphics.HCENTER);
	    		if(i==3)
			    	g.drawImage(img, digitX3, 40, Graphics.VCENTER | Graphics.HCENTER);
	    		if(i==4)
			    	g.drawImage(img, digitX4, 40, Graphics.VCENTER | Graphics.HCENTER);
	    	}
	    }
	   	g.drawImage(separatorIcon, separatorX, 40, Graphics.VCENTER | Graphics.LEFT);

    	// Duration
		if(s instanceof PlaybackClock){
	    	PlaybackClock clock = (PlaybackClock)s;
			// For example, 3 sent with 10000 ms each gives 30000, which is cut to the duration if
			// that is shorter.
			long progress = (clock.getSegments().getCount() - clock.getSegments().size()) * NokiaQikCanvas.maxRecordMillis;
	    	// Render progress
	    	if(progress > s.getDuration())
	    		progress = s.getDuration();
		    // The second row at y 52 appears only once progress is positive.
		    if(progress > 0){
		    	tmp = TextPainter.formatTime(progress);
			    for(int i=0;i<tmp.length();i++){
			    	char symbol = tmp.charAt(i);
			    	Image img = null;
			    	switch(symbol){
			    		case '0': img = digitImages[0]; break;
			    		case '1': img = digitImages[1]; break;
			    		case '2': img = digitImages[2]; break;
			    		case '3': img = digitImages[3]; break;
			    		case '4': img = digitImages[4]; break;
			    		case '5': img = digitImages[5]; break;
			    		case '6': img = digitImages[6]; break;
			    		case '7': img = digitImages[7]; break;
			    		case '8': img = digitImages[8]; break;
			    		case '9': img = digitImages[9]; break;
			    	}
			    	if(img != null){
			    		if(i==0)
					    	g.drawImage(img, digitX0, 52, Graphics.TOP | Graphics.HCENTER);
			    		if(i==1)
					    	g.drawImage(img, digitX1, 52, Graphics.TOP | Graphics.HCENTER);
			    		if(i==3)
					    	g.drawImage(img, digitX3, 52, Graphics.TOP | Graphics.HCENTER);
			    		if(i==4)
					    	g.drawImage(img, digitX4, 52, Graphics.TOP | Graphics.HCENTER);
			    	}
			    }
		    	g.drawImage(separatorIcon, separatorX, 52, Graphics.TOP | Graphics.LEFT);
		    	g.drawImage(durationLabel, durationX, 52, Graphics.TOP | Graphics.LEFT);
		    }
		}
	    
    	// The detail line sits at a fixed y 258. getFramesPerSecond() with an "FPS" suffix is appended
    	// only when it is positive.
    	if(ActiveSessions.isDetailsVisible()){
	    	String temp = "176X144 ";
			if(s.getFramesPerSecond() > 0)
				temp += s.getFramesPerSecond() + "FPS";
	    	TextPainter.drawWhiteText(g, temp, 0, 258, Graphics.TOP | Graphics.LEFT);
    	}
    }

    /**
     * Two 24x30 cells sit left and right of centre at y 32. Privacy "self" shows sheet cell 4,
     * otherwise cell 5. Chat on shows cell 3, otherwise cell 2.
     */
    private void drawParticipants(Graphics g, String privacy, boolean chatOn){
        // Draw widget person icons
    	g.setClip(screen.getWidth() / 2 - 24, 32, 24, 30);
    	// Constant first, so a null privacy selects the second icon.
    	if("self".equals(privacy))
    		g.drawImage(alertIcons, -96 + screen.getWidth() / 2 - 24, 32, Graphics.TOP | Graphics.LEFT);
    	else
    		g.drawImage(alertIcons, -120 + screen.getWidth() / 2 - 24, 32, Graphics.TOP | Graphics.LEFT);
    	g.setClip(screen.getWidth() / 2, 32, 24, 30);
    	if(chatOn)
    		g.drawImage(alertIcons, -72 + screen.getWidth() / 2, 32, Graphics.TOP | Graphics.LEFT);
    	else
    		g.drawImage(alertIcons, -48 + screen.getWidth() / 2, 32, Graphics.TOP | Graphics.LEFT);
    	// Restores the full clip for later overlays.
    	g.setClip(0,0,screen.getWidth(),screen.getHeight());
    }

}
