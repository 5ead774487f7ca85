package com.obnetra.common;

import com.obnetra.common.protocols.networking.Packet;

/**
 * Envelope to pass around data about events. There are three kinds of
 * envelopes: one holding a com.obnetra.common.protocols.networking.Packet, one
 * holding an <tt>int</tt> value and an empty one.
 */
public class Envelope {

    /**
     * The kind field records which constructor built the envelope. Only the matching field, packet
     * or value, is set; the other keeps its default.
     */
    public static short KIND_PACKET = 0x0001;
    public static short KIND_VALUE = 0x0002;
    public static short KIND_EMPTY = 0x0003;
    public Packet packet;
    public int value;
    public short kind;

    /**
     * Envelope with a packet contained in. Use <tt>KIND_PACKET</tt> to discover
     * it.
     */
    public Envelope(final Packet packet) {
        this.kind = KIND_PACKET;
        this.packet = packet;
    }

    /**
     * Envelope with an integer value. Use <tt>KIND_VALUE</tt> to discover it.
     */
    public Envelope(final int value) {
        this.kind = KIND_VALUE;
        this.value = value;
    }

    /**
     * Empty envelope. Use <tt>KIND_EMPTY</tt> to discover it.
     */
    public Envelope() {
        this.kind = KIND_EMPTY;
    }
}
