package com.obnetra.common.ui;

import com.obnetra.common.Event;

public abstract class Command2 {

    public abstract void handle(Object param);

    /**
     * By default a command accepts no event and is inactive; subclasses override these to opt in.
     */
    public boolean accepts(Event e) {
        return false;
    }

    public boolean isActive() {
        return false;
    }
}
