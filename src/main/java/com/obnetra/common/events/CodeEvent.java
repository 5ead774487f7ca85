package com.obnetra.common.events;

/**
 * A failure that ends the session, by code; code 1 is a camera that cannot be used.
 */
public final class CodeEvent extends AbstractEvent {
    private final int code;

    public CodeEvent(final int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }

    public final String toString() {
        return "CodeEvent code=" + code;
    }
}
