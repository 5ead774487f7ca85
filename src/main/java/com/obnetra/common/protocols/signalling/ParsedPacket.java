/*
 * Wraps a packet for the signalling layer. parse performs no element checks and simply returns a
 * wrapper whose getPacket yields the same packet.
 */
package com.obnetra.common.protocols.signalling;

import com.obnetra.common.protocols.networking.Packet;

public final class ParsedPacket {

    protected final Packet packet;

    private ParsedPacket(Packet packet) {
        this.packet = packet;
    }

    public static ParsedPacket parse(Packet packet) throws PacketParseException {
        return new ParsedPacket(packet);
    }

    public final Packet getPacket() {
        return this.packet;
    }
}
