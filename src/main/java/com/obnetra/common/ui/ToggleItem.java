/*
 * Menu item that switches between two labels. setOn records the state and swaps the text, and a
 * new item starts in the off state showing offLabel.
 */
package com.obnetra.common.ui;

public final class ToggleItem extends TextItem {
    private boolean state;
    private String onLabel, offLabel;

    /**
     * The argument order is the off label first, then the on label.
     */
    public ToggleItem(String offLabel, String onLabel) {
        super(offLabel);
        this.offLabel = offLabel;
        this.onLabel = onLabel;
    }

    public final boolean isOn() {
        return state;
    }

    public final void setOn(boolean on) {
        state = on;
        super.setText(on ? onLabel : offLabel);
    }

    public final String getText() {
        return super.getText();
    }
}
