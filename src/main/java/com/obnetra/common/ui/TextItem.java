/*
 * Menu entry holding a mutable label, which setText replaces and getText returns.
 */
package com.obnetra.common.ui;

public class TextItem {
    private String text;

    public TextItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public final void setText(String text) {
        this.text = text;
    }
}
