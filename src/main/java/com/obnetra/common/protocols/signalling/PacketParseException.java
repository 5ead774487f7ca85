/*
 * Checked exception the signalling parsers throw, carrying a message that names the offending
 * element.
 */
package com.obnetra.common.protocols.signalling;

import com.obnetra.common.protocols.networking.Packet;

public final class PacketParseException extends Exception {
    public PacketParseException(Packet packet, String str) {
        super(str);
    }
}
