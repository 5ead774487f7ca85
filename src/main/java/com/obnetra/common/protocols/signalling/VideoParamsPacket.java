/*
 * Checks a received packet as video stream parameters. parse reads the elements once and collects
 * a stream id, transmitter time, codec, half frame sizes and a clock fraction by tag and element
 * type. It throws PacketParseException for repeats and for fields the codec requires, then picks
 * one of three constructors by what was found. getPacket returns the packet passed in.
 */
package com.obnetra.common.protocols.signalling;

import com.obnetra.common.protocols.networking.Element;
import com.obnetra.common.protocols.networking.IntElement;
import com.obnetra.common.protocols.networking.LongElement;
import com.obnetra.common.protocols.networking.ByteElement;
import com.obnetra.common.protocols.networking.Packet;

import java.util.Vector;

public final class VideoParamsPacket {

    protected final Packet packet;

    private VideoParamsPacket(Packet packet, int streamId, long transmitterTime, int videoCodec) {
        this.packet = packet;
    }

    private VideoParamsPacket(Packet packet, int streamId, long transmitterTime, int videoCodec, int halfHeight, int halfWidth) {
        this.packet = packet;
    }

    private VideoParamsPacket(Packet packet, int streamId, long transmitterTime, int videoCodec, int halfHeight, int halfWidth, int clockNum, int clockDenum) {
        this.packet = packet;
    }

    public static VideoParamsPacket parse(Packet packet) throws PacketParseException {

        // Separate got flags are needed because 0 is a valid value for every field, so the value
        // itself cannot signal absence.
        boolean gotStreamId = false;
        boolean gotVideoCodec = false;
        boolean gotTransmitterTime = false;
        boolean gotHalfWidth = false;
        boolean gotHalfHeight = false;
        boolean gotClockNum = false;
        boolean gotClockDenum = false;

        int halfWidth = 0;
        int halfHeight = 0;
        int videoCodec = 0;
        int streamId = 0;
        int clockNum = 0;
        int clockDenum = 0;

        long transmitterTime = 0L;

        Vector elements = packet.getElements();
        int elementCount = elements.size();

        Element element = null;
        for (int index = 0; index < elementCount; index++) {

            element = (Element) elements.elementAt(index);
            // Each branch matches the tag and then the type code of the class it casts to: 1 for
            // ByteElement, 8 for LongElement, 3 for IntElement. An element whose type differs,
            // such as a type 4 long, is skipped without error.
            if (element.getTag() == 16) {
                if (element.getTypeCode() == 1) {
                    if (gotStreamId) {
                        throw new PacketParseException(packet, "More than one ELEMENT_STREAM_ID in the packet");
                    }
                    // ByteElement.getValue returns the int stored at construction, not a value
                    // narrowed to eight bits.
                    streamId = ((ByteElement) element).getValue();
                    gotStreamId = true;
                }
            } else if (element.getTag() == 18) {
                if (element.getTypeCode() == 8) {
                    if (gotTransmitterTime) {
                        throw new PacketParseException(packet, "More than one ELEMENT_TRANSMITTER_TIME in the packet");
                    }
                    transmitterTime = ((LongElement) element).getValue();
                    gotTransmitterTime = true;
                }
            } else if (element.getTag() == 32) {
                if (element.getTypeCode() == 3) {
                    if (gotVideoCodec) {
                        throw new PacketParseException(packet, "More than one ELEMENT_VIDEO_CODEC in the packet");
                    }
                    videoCodec = ((IntElement) element).getValue();
                    gotVideoCodec = true;
                }
            } else if (element.getTag() == 33) {
                if (element.getTypeCode() == 3) {
                    if (gotHalfHeight) {
                        throw new PacketParseException(packet, "More than one ELEMENT_VIDEO_VSIZE in the packet");
                    }
                    // Tag 33 is the vertical size, stored into halfHeight; tag 34 is the
                    // horizontal size, stored into halfWidth.
                    halfHeight = ((IntElement) element).getValue();
                    gotHalfHeight = true;
                }
            } else if (element.getTag() == 34) {
                if (element.getTypeCode() == 3) {
                    if (gotHalfWidth) {
                        throw new PacketParseException(packet, "More than one ELEMENT_VIDEO_HSIZE in the packet");
                    }
                    halfWidth = ((IntElement) element).getValue();
                    gotHalfWidth = true;
                }
            } else if (element.getTag() == 35) {
                if (element.getTypeCode() == 3) {
                    if (gotClockNum) {
                        throw new PacketParseException(packet, "More than one ELEMENT_VIDEO_CLOCK_NUM in the packet");
                    }
                    clockNum = ((IntElement) element).getValue();
                    gotClockNum = true;
                }
            } else if (element.getTag() == 36) {
                if (element.getTypeCode() == 3) {
                    if (gotClockDenum) {
                        throw new PacketParseException(packet, "More than one ELEMENT_VIDEO_CLOCK_DENUM in the packet");
                    }
                    clockDenum = ((IntElement) element).getValue();
                    gotClockDenum = true;
                }
            }
        }

        // Stream id, codec and transmitter time are required for every codec, checked in that
        // order.
        if (!gotStreamId) {
            throw new PacketParseException(packet, "ELEMENT_STREAM_ID is absent in the packet");
        }
        if (!gotVideoCodec) {
            throw new PacketParseException(packet, "ELEMENT_VIDEO_CODEC is absent in the packet");
        }
        if (!gotTransmitterTime) {
            throw new PacketParseException(packet, "ELEMENT_TRANSMITTER_TIME is absent in the packet");
        }

        // codecs 0 and 1 require the frame size
        if (videoCodec == 0 || videoCodec == 1) {
            // Width is checked before height, so a codec 0 packet with neither reports the
            // horizontal size.
            if (!gotHalfWidth) {
                throw new PacketParseException(packet, "ELEMENT_VIDEO_HSIZE is absent in the packet");
            }
            if (!gotHalfHeight) {
                throw new PacketParseException(packet, "ELEMENT_VIDEO_VSIZE is absent in the packet");
            }
        }
        // Codec 2 takes the short form, so sizes and clock values are dropped even if present.
        // Codecs other than 0 and 1, say 5, need no sizes and pass zeros when they are missing.
        if (videoCodec == 2) {
            return new VideoParamsPacket(packet, streamId, transmitterTime, videoCodec);
        }
        // The clock fraction is all or nothing: with clockNum 30 but no clockDenum, the
        // six-argument form is chosen and 30 is dropped.
        if (!gotClockNum || !gotClockDenum) {
            return new VideoParamsPacket(packet, streamId, transmitterTime, videoCodec, halfHeight, halfWidth);
        } else {
            return new VideoParamsPacket(packet, streamId, transmitterTime, videoCodec, halfHeight, halfWidth, clockNum, clockDenum);
        }
    }

    public final Packet getPacket() {
        return this.packet;
    }
}
