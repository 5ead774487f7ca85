/*
 * Static helpers that set the Graphics colour and then draw a string, leaving that colour set on g
 * afterwards, plus a minutes:seconds formatter.
 */
package com.obnetra.common.ui;

import javax.microedition.lcdui.Graphics;

public final class TextPainter {

    public static void drawWhiteText(Graphics g, String text, int x, int y, int anchor) {
        g.setColor(0xffffff);
        g.drawString(text, x, y, anchor);
    }

    public static void drawAccentText(Graphics g, String text, int x, int y, int anchor) {
        g.setColor(0x91a324);
        g.drawString(text, x, y, anchor);
    }

    public static void drawBlackText(Graphics g, String text, int x, int y, int anchor) {
        g.setColor(0x000000);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Minutes are not wrapped at 60, and each field is padded to two digits. For example, 125000
     * ms gives m = 2 and s = 5, so "02:05", while 3725000 ms gives "62:05".
     */
    public static String formatTime(long time/*milisec*/) {
        long m = (time / 60000);
        long s = (time / 1000) % 60;
        StringBuffer buf = new StringBuffer();
        if (m < 10) buf.append('0');
        buf.append(m);
        buf.append(':');
        if (s < 10) buf.append('0');
        buf.append(s);
        return buf.toString();
    }

}
