/*
 * Builds outgoing signalling packets and gives each one the next value of the shared sequence
 * counter. The registration and video-detail builders return the raw Packet. The stream,
 * keep-alive, broadcast and update builders pass the new packet straight to a parser class
 * (UserInfoPacket, DeviceInfoPacket, ParsedPacket, VideoParamsPacket or StreamHeader) and return
 * its typed view, so a packet that lacks elements its parser needs surfaces as
 * PacketParseException. Because sequence++ runs before parsing, a call that throws still uses up a
 * sequence number.
 */
package com.obnetra.common.protocols.signalling;

import com.obnetra.common.protocols.networking.ByteElement;
import com.obnetra.common.protocols.networking.Element;
import com.obnetra.common.protocols.networking.EmptyElement;
import com.obnetra.common.protocols.networking.IntElement;
import com.obnetra.common.protocols.networking.LongElement;
import com.obnetra.common.protocols.networking.Packet;
import com.obnetra.common.protocols.networking.PairElement;
import com.obnetra.common.protocols.networking.StringElement;
import com.obnetra.common.protocols.networking.UuidElement;

import java.util.Vector;

// this class is not thread safe
public final class PacketFactory {
    /**
     * Each builder reads this counter and then post-increments it, so the first packet carries 0
     * and the next carries 1. Past Integer.MAX_VALUE it wraps to negative values.
     */
    protected int sequence = 0;

    /**
     * Existing users send four elements, and the phoneNumber argument is not used. New users send
     * five, with phone_number placed between method and login. In both cases the session id leads
     * as a tag-11 string element, followed by tag-6 key/value pairs.
     */
    public final Packet createUserRegistration(String sessionId, String phoneNumber, String login, String password, boolean existingUser) {
        Element[] elems;

        if (existingUser) {
            elems = new Element[4];
            elems[0] = new StringElement(11, sessionId);
            elems[1] = new PairElement(6, "method", "register_existing_user");
            elems[2] = new PairElement(6, "login", login);
            elems[3] = new PairElement(6, "password", password);
        } else {
            elems = new Element[5];
            elems[0] = new StringElement(11, sessionId);
            elems[1] = new PairElement(6, "method", "register_new_user");
            elems[2] = new PairElement(6, "phone_number", phoneNumber);
            elems[3] = new PairElement(6, "login", login);
            elems[4] = new PairElement(6, "password", password);
        }

        return new Packet(5, 16, sequence++, elems);
    }

    /**
     * Sends the caller's own UuidElement object as the first element, followed by a tag-6
     * description pair. It uses the same packet arguments 5 and 9 as createTitleUpdate, so only
     * the pair key tells the two apart.
     */
    public final Packet createDescriptionUpdate(UuidElement uuidElem, String text) {
        Element[] elems = new Element[2];
        elems[0] = uuidElem;
        elems[1] = new PairElement(6, "description", text);
        return new Packet(5, 9, sequence++, elems);
    }

    public final Packet createTitleUpdate(UuidElement uuidElem, String text) {
        Element[] elems = new Element[2];
        elems[0] = uuidElem;
        elems[1] = new PairElement(6, "title", text);
        return new Packet(5, 9, sequence++, elems);
    }

    /**
     * Session id, requested uid and device id go out as string elements tagged 2, 3 and 4, in that
     * order, and the packet is then read back through UserInfoPacket.parse.
     */
    public final UserInfoPacket createStreamRequest(String sessionId, String requestedUid,
                                                    String deviceId) throws PacketParseException {
        StringElement sessionIdElem = new StringElement(2, sessionId);
        StringElement uidElem = new StringElement(3, requestedUid);
        StringElement deviceIdElem = new StringElement(4, deviceId);
        Element[] elements = new Element[3];
        elements[0] = sessionIdElem;
        elements[1] = uidElem;
        elements[2] = deviceIdElem;
        Packet packet = new Packet(5, 7, sequence++,
                elements);
        return UserInfoPacket.parse(packet);
    }

    /**
     * Unlike createStreamRequest, the session id here uses tag 0, and the device id element comes
     * before the uid element.
     */
    public final DeviceInfoPacket createStreamInfo(String sessionId,
                                                   String requestedUid,
                                                   String requestedDeviceId)
            throws PacketParseException {
        StringElement sessionIdElem = new StringElement(0, sessionId);
        StringElement uidElem = new StringElement(3, requestedUid);
        StringElement deviceIdElem = new StringElement(4,
                requestedDeviceId);
        Element[] elements = new Element[3];
        elements[0] = sessionIdElem;
        elements[1] = deviceIdElem;
        elements[2] = uidElem;
        Packet packet = new Packet(5, 0, sequence++,
                elements);
        return DeviceInfoPacket.parse(packet);
    }

    /**
     * A keep-alive carries no elements, only the packet arguments and a sequence number.
     */
    public final ParsedPacket createKeepAlive() throws PacketParseException {
        Packet packet = new Packet(5, 1, sequence++);
        return ParsedPacket.parse(packet);
    }

    /**
     * The order in the Vector is the order of the elements in the packet. Optional parts are left
     * out rather than sent empty: deviceId when null, the tag-21 empty start element when
     * startPaused is true, and the tag-20 title and privacy pairs when null. With a device id, no
     * pause and only a title, the packet holds 1 + 3 + 1 + 7 + 1 = 13 elements. The smallest
     * possible packet holds 10 and the largest 14.
     */
    public final VideoParamsPacket createBroadcastStart(UuidElement deviceId,
                                                        int videoStreamId,
                                                        int frameWidth,
                                                        int videoCodec,
                                                        int vSize,
                                                        int hSize,
                                                        String privacy,
                                                        String title,
                                                        boolean startPaused)
            throws PacketParseException {
        ByteElement videoStreamIdElem =
                new ByteElement(16,
                        videoStreamId);
        // The timestamp is the local clock in milliseconds at build time; createStreamUpdate
        // stamps its packets the same way.
        LongElement timestampElem =
                new LongElement(18,
                        System.currentTimeMillis());
        IntElement frameWidthElem =
                new IntElement(48,
                        frameWidth);
        // Tags 51/52 and 35/36 always carry the fixed pair 1 and 1000, whatever the caller passes.
        IntElement frameRateDenElem =
                new IntElement(51, 1);
        IntElement frameRateNumElem =
                new IntElement(52, 1000);
        IntElement vSizeElem =
                new IntElement(33,
                        vSize);
        IntElement hSizeElem =
                new IntElement(34,
                        hSize);
        IntElement clockNumElem =
                new IntElement(35, 1);
        IntElement clockDenumElem =
                new IntElement(36, 1000);
        IntElement videoCodecElem =
                new IntElement(32,
                        videoCodec);
        // 18 is only the starting capacity; the Vector ends up holding between 10 and 14 elements.
        Vector elements = new Vector(18);
        if (deviceId != null) elements.addElement(deviceId);
        elements.addElement(videoStreamIdElem);
        elements.addElement(timestampElem);
        elements.addElement(videoCodecElem);

        if (!startPaused) {
            EmptyElement startElement =
                    new EmptyElement(21);
            elements.addElement(startElement);
        }
        elements.addElement(vSizeElem);
        elements.addElement(hSizeElem);
        elements.addElement(clockNumElem);
        elements.addElement(clockDenumElem);
        elements.addElement(frameWidthElem);
        elements.addElement(frameRateDenElem);
        elements.addElement(frameRateNumElem);
        if (title != null) {
            PairElement titleElement = new PairElement(20, "title",
                    title);
            elements.addElement(titleElement);
        }
        if (privacy != null) {
            PairElement privacyElement = new PairElement(20, "privacy",
                    privacy);
            elements.addElement(privacyElement);
        }
        // Copies the Vector into the exact-size array that the Packet constructor takes.
        Element[] elems = new Element[elements.size()];
        elements.copyInto(elems);

        Packet packet =
                new Packet(5,
                        2,
                        sequence++,
                        elems);

        return VideoParamsPacket.parse(packet);
    }

    /**
     * The array length depends on which optional strings are present. With neither it is 2. With
     * both it is 4, with title at index 2 and privacy at index 3, the same order as
     * createBroadcastStart. With one it is 3, and that pair sits at index 2.
     */
    public final StreamHeader createStreamUpdate(int videoStreamId, String privacy, String title)
            throws PacketParseException {
        ByteElement videoStreamIdElem =
                new ByteElement(16,
                        videoStreamId);
        LongElement timestampElem =
                new LongElement(18,
                        System.currentTimeMillis());
        Element[] elems;
        if (privacy == null && title == null) {
            elems = new Element[2];
        } else {
            if (privacy != null && title != null) {
                elems = new Element[4];
                elems[2] = new PairElement(20, "title", title);
                elems[3] = new PairElement(20, "privacy",
                        privacy);
            } else {
                elems = new Element[3];
                if (privacy != null) {
                    elems[2] = new PairElement(20, "privacy",
                            privacy);
                } else {
                    elems[2] = new PairElement(20, "title", title);
                }
            }
        }
        // Indices 0 and 1 are filled after the branches so that every case shares them. Tags 16
        // and 18 are the ones StreamHeader.parse looks for, and each appears once here.
        elems[0] = videoStreamIdElem;
        elems[1] = timestampElem;
        Packet packet =
                new Packet(5,
                        3,
                        sequence++,
                        elems);

        return StreamHeader.parse(packet);
    }
}
