/*
 * Checks a received packet as user information in the same way as device information, but keyed on
 * a user code. parse scans the elements once and takes string elements by tag. It throws
 * PacketParseException on a repeat or a missing field, and otherwise wraps the unchanged packet.
 */
package com.obnetra.common.protocols.signalling;

import com.obnetra.common.protocols.networking.Element;
import com.obnetra.common.protocols.networking.Packet;
import com.obnetra.common.protocols.networking.StringElement;

import java.util.Vector;

public final class UserInfoPacket {

    protected final Packet packet;

    private UserInfoPacket(Packet packet, String userCode, String deviceModel, String softwareVersion) {
        this.packet = packet;
    }

    public static UserInfoPacket parse(Packet packet) throws PacketParseException {


        String userCode = null;
        String deviceModel = null;
        String softwareVersion = null;

        Vector elements = packet.getElements();
        int elementCount = elements.size();

        Element element = null;
        for (int index = 0; index < elementCount; index++) {

            element = (Element) elements.elementAt(index);
            // Tag 2 is the user code, 3 the software version and 4 the device model; every other
            // tag passes unread.
            if (element.getTag() == 2) {
                // Type codes 16 and 144 are the short and long forms of StringElement, so the cast
                // below cannot fail; the same tag with another element type is skipped.
                if (element.getTypeCode() == 16 || element.getTypeCode() == 144) {
                    // getValue never yields null, so a non-null variable proves the tag was
                    // already seen, even for an empty string.
                    if (userCode != null) {
                        throw new PacketParseException(packet, "More than one ELEMENT_USER_CODE in the packet");
                    }
                    userCode = ((StringElement) element).getValue();
                }
            } else if (element.getTag() == 3) {
                if (element.getTypeCode() == 16 || element.getTypeCode() == 144) {
                    if (softwareVersion != null) {
                        throw new PacketParseException(packet, "More than one ELEMENT_CLIENT_SW_VERSION in the packet");
                    }
                    softwareVersion = ((StringElement) element).getValue();
                }
            } else if (element.getTag() == 4) {
                if (element.getTypeCode() == 16 || element.getTypeCode() == 144) {
                    if (deviceModel != null) {
                        throw new PacketParseException(packet, "More than one ELEMENT_CLIENT_PLATFORM in the packet");
                    }
                    deviceModel = ((StringElement) element).getValue();
                }
            }
        }

        // Checks run user code, then model, then version; a packet lacking both model and version
        // reports the model.
        if (userCode == null) {
            throw new PacketParseException(packet, "ELEMENT_USER_CODE is absent in the packet");
        }
        if (deviceModel == null) {
            throw new PacketParseException(packet, "ELEMENT_CLIENT_PLATFORM is absent in the packet");
        }
        if (softwareVersion == null) {
            throw new PacketParseException(packet, "ELEMENT_CLIENT_SW_VERSION is absent in the packet");
        }

        return new UserInfoPacket(packet, userCode, deviceModel, softwareVersion);
    }

    public final Packet getPacket() {
        return this.packet;
    }
}
