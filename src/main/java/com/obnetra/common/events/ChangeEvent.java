package com.obnetra.common.events;

import com.obnetra.common.Logger;

/**
 * An offer of another client version: its name and the URL to install it from. The server marks
 * a required update with restart.
 */
public final class ChangeEvent extends AbstractEvent {
    private final String name;
    private final String url;
    private final boolean restart;

    public ChangeEvent(final String name, final String url) {
        this(name, url, false);
    }

    public ChangeEvent(final String name, final String url, final boolean restart) {
        this.name = name;
        this.url = url;
        this.restart = restart;
    }

    public final String getName() {
        return name;
    }

    public final String getUrl() {
        return url;
    }

    public final boolean isRestart() {
        return restart;
    }

    /**
     * True when the offered version is not the running one, or when the update is required.
     */
    public final boolean isChanged() {
        return restart || (name != null && !name.equals(Logger.getVersion()));
    }

    public final String toString() {
        return "ChangeEvent version=" + name + " url=" + url + " restart=" + restart;
    }
}
