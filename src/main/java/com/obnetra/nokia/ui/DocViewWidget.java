package com.obnetra.nokia.ui;

import com.obnetra.common.Logger;
import com.obnetra.common.ResourceImages;
import com.obnetra.common.VideoView;
import com.obnetra.common.ui.Widget;
import com.obnetra.common.ui.TextPainter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Shows a scrollable text document.
public final class DocViewWidget extends Widget implements KeyHandler {
    private VideoView host;

    private String title;  // Title to display in the title bar.
    /**
     * Kept if the stream is null or a read fails. An empty stream gives an empty string instead.
     */
    private String text = "(No data)";  // Text to show.

    private Image barImage;
    private Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private Font headerFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private Font bodyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

    // Vertical scrolling support:
    private int scrollY;
    private int bottomY, topY;
    private boolean scrollingUp, scrollingDown;
    private long lastScrollTime;
    private boolean scrollUpPending, scrollDownPending;

    public DocViewWidget(VideoView host, String title, InputStream in) {
        Logger.log(300, "DocViewWidget constructed", null);

        this.host = host;
        this.title = title;

        // Load text.
        try {
            if (in != null) {
                Reader r = new InputStreamReader(in);
                char[] readBuffer = new char[1024];
                int read;
                StringBuffer sb = new StringBuffer();
                while ((read = r.read(readBuffer)) > 0) {
                    sb.append(readBuffer, 0, read);
                }
                // Assigned only after the whole stream is read, so a failure partway keeps the
                // default text.
                text = sb.toString();
            }
        } catch (IOException err) {
            Logger.log(1000, "Read exception", err);
        }

        // Load image.
        try {
            barImage = ResourceImages.loadImage("/com/obnetra/nokia/ui/res/annunciator_bar.png");
        } catch (IOException err) {
            Logger.log(1000, "Bar not found", err.toString());
        }

        // scrollY is the y of the first line. bottomY is the top of the text area (start of
        // document) and topY is the lowest scrollY allowed.
        bottomY = 31;
        // Every line is counted at smallFont height, plus three lines of slack. Example: height
        // 320, font 14, 20 lines gives 31 - 23*14 + 261 = -30. Short text makes topY greater than
        // bottomY.
        topY = bottomY - (countLines(text) + 3) * smallFont.getHeight() + (host.getHeight() - 59);
        scrollY = bottomY;
     }

    /**
     * Counts newline-separated lines. "" gives 1, "a\nb" gives 2, and a trailing newline adds an
     * empty last line.
     */
    private static int countLines(String s) {
        int count = 0;
        int index = 0;
        while (true) {
            int newIndex = s.indexOf('\n', index);
            count++;
            if (newIndex == -1) {
                break;
            } else {
                index = newIndex + 1;
            }
        }
        return count;
    }

    public void handle(Object o) {
        Graphics g = (Graphics) o;

        // Draw the bar.
        if (barImage != null) {
            g.drawImage(barImage, 0, 0, Graphics.TOP|Graphics.LEFT);

            // Optionally draw the title.
            if (title != null) {
                g.setFont(bodyFont);
                TextPainter.drawWhiteText(g, title, host.getWidth() / 2, 20, Graphics.BASELINE|Graphics.HCENTER);
            }
        }

        // Draw a big white area.
        g.setFont(smallFont);
        g.setColor(0xffffff);
        // The text area is the band between y 31 and 28 pixels above the bottom. The same values
        // appear in the clip and in the scroll bounds.
        g.fillRect(0, 31, host.getWidth(), host.getHeight() - 59);

		// Clip the text to the middle area.
		g.setClip(0, 31, host.getWidth(), host.getHeight() - 59);

        // Draw text.
        String restOfText = text;
        String oneLine = null;
        int y = scrollY;
        while (restOfText != null) {
            int index = restOfText.indexOf('\n');
            if (index == -1) {  // Last line.
                oneLine = restOfText;
                restOfText = null;
            } else {
                oneLine = restOfText.substring(0, index);  // Extract up to but not including the newline.
                restOfText = restOfText.substring(index + 1);  // Extract past the newline.
            }
            // Each line advances by the height of the font it was drawn in, so header lines take
            // more space than the estimate in the constructor.
            y += drawLine(g, oneLine, y);
        }

        // Draw scroller.
        if (bottomY - topY > 3 * smallFont.getHeight()) {
            g.setColor(0xdddddd);
            g.fillRect(host.getWidth() - 4, 31, 3, host.getHeight() - 59);
            g.setColor(0x91A324);
            // scrollY = topY gives 54, and scrollY = bottomY gives height - 25. After the flip
            // below, the thumb top runs from y 30 at the start of the document to height - 49 at
            // the end. Example: height 320 gives 30 to 271.
            int thumbScreenY = (host.getHeight() - 59 - 20) * (scrollY - topY) / (bottomY - topY) + 54;
            g.fillRect(host.getWidth() - 4, host.getHeight() - (thumbScreenY - 5), 3, 20);
        }

        // Scroll the text smoothly.
        g.setClip(0, 0, host.getWidth(), host.getHeight());
        // A pending flag gives one step at once on a key press. While the key is held, a further
        // step comes every 500 ms, but only when a repaint calls this method.
        if ((System.currentTimeMillis() - lastScrollTime) > 500 || scrollUpPending || scrollDownPending) {
            if (scrollingUp || scrollUpPending) {
                scrollY -= smallFont.getHeight();
                if (scrollY < topY) {
                    scrollY = topY;
                }
                lastScrollTime = System.currentTimeMillis();
                scrollUpPending = false;
            }
            if (scrollingDown || scrollDownPending) {
                scrollY += smallFont.getHeight();
                if (scrollY > bottomY) {
                    scrollY = bottomY;
                }
                lastScrollTime = System.currentTimeMillis();
                scrollDownPending = false;
            }
        }
    }

    /**
     * A "{header}" prefix switches to headerFont. A "*" prefix draws a 4-pixel bullet. The prefix
     * itself is not drawn.
     */
    private int drawLine(Graphics g, String s, int y) {
        if (s.startsWith("{header}")) {
            g.setFont(headerFont);
            s = s.substring("{header}".length());
        } else if (s.startsWith("*")) {
            g.setFont(smallFont);
            g.setColor(0x91A324);
            g.fillArc(3, y + (smallFont.getHeight()/2) - 2, 4, 4, 0, 360);
            s = s.substring("*".length());
        } else {
            g.setFont(smallFont);
        }
        TextPainter.drawBlackText(g, s, 10, y, Graphics.TOP|Graphics.LEFT);
        return g.getFont().getHeight();
    }

    /**
     * UP raises scrollY, moving the text down toward its start. DOWN does the opposite.
     */
    public boolean consumeKey(int keyCode, int action) {
        switch (action) {
            case Canvas.UP:
                scrollingDown = true;
                scrollDownPending = true;
                return true;
            case Canvas.DOWN:
                scrollingUp = true;
                scrollUpPending = true;
                return true;
        }
        return false;
    }

    /**
     * Clears the hold flag that consumeKey set. A pending single step still runs.
     */
    public boolean consumeGameAction(int action) {
        switch (action) {
            case Canvas.UP:
                scrollingDown = false;
                return true;
            case Canvas.DOWN:
                scrollingUp = false;
                return true;
        }
        return false;
    }
}
