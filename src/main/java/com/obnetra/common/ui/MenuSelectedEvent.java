/*
 * Event carrying the menu item that was chosen. toString reads the item's current text, so a
 * toggled item reports its present label.
 */
package com.obnetra.common.ui;

import com.obnetra.common.events.AbstractEvent;

public final class MenuSelectedEvent extends AbstractEvent {
    private TextItem item;

    public MenuSelectedEvent(TextItem item) {
        this.item = item;
    }

    public final TextItem getItem() {
        return item;
    }

    public final String toString() {
        return "MenuSelectedEvent item=" + item.getText();
    }
}
