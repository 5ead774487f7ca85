package com.obnetra.common.events;

/**
 * A change of the connection, by code, with what goes with it (an address, an exception, the
 * seconds left before a reconnect).
 */
public final class NetworkEvent extends AbstractEvent {
    private final int code;
    private final Object data;

    public NetworkEvent(final int code, final Object data) {
        this.code = code;
        this.data = data;
    }

    public final int getCode() {
        return code;
    }

    public final String toString() {
        return "NetworkEvent code=" + code + " data=" + data;
    }
}
