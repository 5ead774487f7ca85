package com.obnetra.common.events;

/**
 * A recording step by code (0 segment begun, 1 segment written, 2 failure), with the segment's
 * path or the error.
 */
public final class CaptureEvent extends AbstractEvent {
    private final int code;
    private final Object data;

    public CaptureEvent(final int code, final Object data) {
        this.code = code;
        this.data = data;
    }

    public final String toString() {
        return "CaptureEvent code=" + code + " data=" + data;
    }
}
