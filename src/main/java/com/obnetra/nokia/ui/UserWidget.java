package com.obnetra.nokia.ui;

import com.obnetra.common.Logger;
import com.obnetra.common.Settings;
import com.obnetra.common.VideoView;
import com.obnetra.common.ui.Widget;
import com.obnetra.common.ui.TextPainter;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Shows STAGE in the top-right corner when the settings are not for production. */
public final class UserWidget extends Widget {
    private VideoView host;
    /**
     * Read once here. The production check itself runs on every paint.
     */
    private Settings settings;
    private Font stageFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    public UserWidget(VideoView host) {
        Logger.log(300, "UserWidget constructed", null);
        this.host = host;

        // Check if we are on stage.
        settings = Logger.getSettings();
    }

    public void handle(Object o) {
        Graphics g = (Graphics) o;
        g.setFont(stageFont);
   		if (!settings.isProduction()) {
            TextPainter.drawAccentText(g, "STAGE", host.getWidth(), 0, Graphics.TOP|Graphics.RIGHT);
        }
    }
}
