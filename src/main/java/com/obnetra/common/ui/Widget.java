package com.obnetra.common.ui;

import com.obnetra.common.Event;

public abstract class Widget {

    public abstract void handle(Object param);

    /**
     * By default a widget accepts no event and is inactive; subclasses override these to opt in.
     */
    public boolean accepts(Event e) {
        return false;
    }

    public boolean isActive() {
        return false;
    }
}
