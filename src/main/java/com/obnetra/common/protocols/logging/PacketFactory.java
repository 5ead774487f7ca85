package com.obnetra.common.protocols.logging;

import com.obnetra.common.protocols.networking.Packet;
import com.obnetra.common.protocols.networking.StringElement;

/**
 * A factory that build different types of log packets and properly marks them as "flagged", and assign sequence number.
 */
public final class PacketFactory {
    protected int refIdCounter = 0;

    /**
     * Uses opcode 0 with the flag set, so the opcode in the packet is 256.
     */
    public final Packet buildPacket(String str) {
        return buildFlaggedPacket(0, str);
    }

    /**
     * The opcode keeps only its low 8 bits, and bit 8 (256) is set when flagged. refIdCounter
     * post-increments, so each factory numbers its packets 0, 1, 2 and so on.
     */
    private Packet buildPacketWithFlags(int opcode, String str, boolean flagged) {
		return new Packet(6, (opcode & 0xff) | (flagged?256:0), refIdCounter++, new StringElement(0, str));
    }

    private Packet buildFlaggedPacket(int opcode, String str) {
        return buildPacketWithFlags(opcode, str, true);
    }
}
