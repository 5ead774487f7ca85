package com.obnetra.nokia.ui;

import com.obnetra.common.Logger;
import com.obnetra.common.ResourceImages;
import com.obnetra.common.VideoView;
import com.obnetra.common.ui.Widget;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Shows the background. */
public final class BackgroundWidget extends Widget {
    private VideoView host;
    private Image logoImage;

    public BackgroundWidget(VideoView host) {
        Logger.log(300, "BackgroundWidget constructed", null);

        this.host = host;

        try {
            logoImage = ResourceImages.loadImage("/com/obnetra/nokia/ui/res/annunciator_bar_logo.png");
        } catch (IOException err) {
            Logger.log(1000, "Logo image not found", err.toString());
        }
    }

    /**
     * Fills black from y 31 down, below the top bar, even when the image failed to load.
     */
    public void handle(Object o) {
        Graphics g = (Graphics) o;
        if (logoImage != null) {
            g.drawImage(logoImage, 0, 0, Graphics.TOP|Graphics.LEFT);
        }
        g.setColor(0x000000);
        g.fillRect(0, 31, host.getWidth(), host.getHeight() - 31);
    }
}
