package com.obnetra.nokia.ui;

import com.obnetra.common.Logger;
import com.obnetra.common.ResourceImages;
import com.obnetra.common.VideoView;
import com.obnetra.common.ui.Widget;
import com.obnetra.common.ui.TextPainter;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Shows a message briefly on the top line. */
public final class FlashWidget extends Widget {
    private VideoView host;
    private String message;
    private long expiresAt;

    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    private Image logoImage;

    public FlashWidget(VideoView host) {
        Logger.log(300, "FlashWidget constructed", null);
        this.host = host;
        // Load the bar image:
        try {
            logoImage = ResourceImages.loadImage("/com/obnetra/nokia/ui/res/annunciator_bar.png");
        } catch (IOException err) {
            Logger.log(1000, "Bar not found", err.toString());
        }
    }

    /**
     * Showing a message on the information line.
     */
    public void showMessage(String message, long ms) {
        Logger.log(300, "FlashWidget displays a message for " + ms, message);
        this.message = message;
        this.expiresAt = System.currentTimeMillis() + ms;
    }

    public void handle(Object o) {
        // expiresAt starts at 0, so nothing is drawn until showMessage is called.
        if (System.currentTimeMillis() < expiresAt && message != null) {
            Graphics g = (Graphics) o;
            if (logoImage != null) {
                g.drawImage(logoImage, 0, 0, Graphics.TOP|Graphics.LEFT);
            }
            g.setFont(font);
            TextPainter.drawWhiteText(g, message, host.getWidth() / 2, 20, Graphics.BASELINE | Graphics.HCENTER);
        }
    }
}
