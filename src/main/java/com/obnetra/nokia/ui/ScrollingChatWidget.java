package com.obnetra.nokia.ui;

import com.obnetra.common.Event;
import com.obnetra.common.Logger;
import com.obnetra.common.VideoView;
import com.obnetra.common.events.PairEvent;
import com.obnetra.common.ui.Widget;
import com.obnetra.common.ui.TextPainter;
import com.obnetra.common.utils.ObjectQueue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Shows auto-fading chat texts. */
public final class ScrollingChatWidget extends Widget {
    private Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    private Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    // Data:
    private PairEvent currentMessage;
    private ObjectQueue messageQueue = new ObjectQueue();

    // Layout and timing:
    private int lineY;
    private long shownAt;

    public ScrollingChatWidget(VideoView host) {
        Logger.log(300, "ScrollingChatWidget constructed", null);

        // Save the y position of the first occurring line.
        lineY = host.getHeight() - largeFont.getHeight() - 2 - smallFont.getHeight();
    }

    /**
     * Only one message is shown at a time. The next is taken from the queue on the first paint
     * after the current one is cleared.
     */
    public void handle(Object o) {
        // Move a message from the queue to the current message:
        if (currentMessage == null && !messageQueue.isEmpty()) {
            currentMessage = (PairEvent) messageQueue.poll();
            shownAt = System.currentTimeMillis();
        }

        // Draw the queue, if any:
        if (currentMessage != null) {
            Graphics g = (Graphics) o;
            final String nickname = currentMessage.getKey() + ": ";
            String message = currentMessage.getValue();

            g.setFont(smallFont);

            // With chat off, the text is not drawn, but the 10-second timer still runs, so
            // queued messages are consumed without being shown.
            if (Logger.getSettings().isChatOn()) {
                TextPainter.drawAccentText(g, nickname, 0, lineY, Graphics.TOP|Graphics.LEFT);
                TextPainter.drawWhiteText(g, message, smallFont.stringWidth(nickname), lineY, Graphics.TOP|Graphics.LEFT);
            }

            if (System.currentTimeMillis() - shownAt > 10000) { // Show for up to 10 seconds.
                currentMessage = null;
            }

        }
    }

    /**
     * Only PairEvents are queued: the key is shown as the nickname and the value as the text.
     */
    public boolean accepts(Event event) {
        if (event instanceof PairEvent) {
            messageQueue.add(event);
            return true;
        } else {
            return false;
        }
    }

    public boolean isActive() {
        return true;
    }
}
