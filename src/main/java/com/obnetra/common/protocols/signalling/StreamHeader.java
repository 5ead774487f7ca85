/*
 * Checks that a packet carries exactly one tag-16 element with type code 1 and exactly one tag-18
 * element with type code 8, and then wraps the packet. A duplicate or a missing element throws
 * PacketParseException. Elements with those tags but another type code are skipped, as is every
 * other element.
 */
package com.obnetra.common.protocols.signalling;

import com.obnetra.common.protocols.networking.ByteElement;
import com.obnetra.common.protocols.networking.Element;
import com.obnetra.common.protocols.networking.LongElement;
import com.obnetra.common.protocols.networking.Packet;

import java.util.Vector;

public final class StreamHeader {
    protected final Packet packet;

    private StreamHeader(Packet packet, int streamId, long transmitterTime) {
        this.packet = packet;
    }

    public static StreamHeader parse(Packet packet) throws PacketParseException {
        Vector elems = packet.getElements();
        boolean streamIdFound = false;
        boolean transmitterFound = false;
        int streamId = 0;
        long transmitterTime = 0;
        final int size = elems.size();
        Element elem;

        for (int i = 0; i < size; i++) {
            elem = (Element) elems.elementAt(i);
            // The type-code test comes before the cast, and the cast assumes that an element with
            // type code 1 is a ByteElement.
            if (elem.getTag() == 16) {
                if (elem.getTypeCode() == 1) {
                    // A second match fails at once, before the absence checks after the loop run.
                    if (streamIdFound) {
                        throw new PacketParseException(packet, "More than one " +
                                "ELEMENT_STREAM_ID in the packet");
                    }
                    ByteElement e = (ByteElement) elem;
                    streamId = e.getValue();
                    streamIdFound = true;
                }
            } else {
                if ((elem.getTag() == 18) &&
                        (elem.getTypeCode() == 8)) {
                    if (transmitterFound) {
                        throw new PacketParseException(packet, "More than one " +
                                "ELEMENT_TRANSMITTER_TIME in the " +
                                "packet");
                    }
                    LongElement e = (LongElement) elem;
                    transmitterTime = e.getValue();
                    transmitterFound = true;
                }
            }
        }
        // The stream id check runs first, so a packet that lacks both elements reports the stream
        // id.
        if (!streamIdFound) {
            throw new PacketParseException(packet, "ELEMENT_STREAM_ID is absent in the " +
                    "packet");
        }
        if (!transmitterFound) {
            throw new PacketParseException(packet, "ELEMENT_TRANSMITTER_TIME is absent in the" +
                    " packet");
        }
        return new StreamHeader(packet, streamId, transmitterTime);
    }

    public final Packet getPacket() {
        return packet;
    }
}
