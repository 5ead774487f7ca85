package com.obnetra.common;

/**
 * Singleton holding an enabled flag.
 */
public final class ControlState {

    /**
     * The singleton instance.
     */
    private static final ControlState instance = new ControlState();

    /**
     * True if enabled and false otherwise.
     */
    private boolean enabled;

    /**
     * Private constructor to prevent instantiation.
     */
    private ControlState() {
    }

    /**
     * One shared flag. ControlCenter clears it when it dispatches a network event with code 19.
     */
    public static final ControlState getInstance() {
        return instance;
    }

    public final void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
