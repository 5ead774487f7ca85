/*
 * Checks a received packet as device information. parse walks its elements once and picks out
 * string elements by tag. It rejects duplicates and missing fields with PacketParseException, and
 * only then wraps the packet. getPacket returns that same packet.
 */
package com.obnetra.common.protocols.signalling;

import com.obnetra.common.protocols.networking.Element;
import com.obnetra.common.protocols.networking.Packet;
import com.obnetra.common.protocols.networking.StringElement;

import java.util.Vector;

public final class DeviceInfoPacket {

    protected final Packet packet;

    private DeviceInfoPacket(Packet packet, String deviceId, String deviceModel, String softwareVersion) {
        this.packet = packet;
    }

    public static DeviceInfoPacket parse(Packet packet) throws PacketParseException {


        String deviceId = null;
        String deviceModel = null;
        String softwareVersion = null;

        Vector elements = packet.getElements();
        int elementCount = elements.size();

        Element element = null;
        for (int index = 0; index < elementCount; index++) {

            element = (Element) elements.elementAt(index);
            // Tag 0 is the device id, 3 the software version and 4 the device model; other tags
            // are ignored.
            if (element.getTag() == 0) {
                // Only type codes 16 and 144, the two codes a StringElement picks by its encoded
                // length, are taken, so the cast below cannot fail; a tag 0 element of another
                // type is skipped, not rejected.
                if (element.getTypeCode() == 16 || element.getTypeCode() == 144) {
                    // A null variable means not seen yet; StringElement turns a null value into an
                    // empty string, so even an empty id counts as present.
                    if (deviceId != null) {
                        throw new PacketParseException(packet, "More than one ELEMENT_DEVICE_ID in the packet");
                    }
                    deviceId = ((StringElement) element).getValue();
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

        // Absence is reported in the order id, model, version, so with all three missing the
        // message names the id.
        if (deviceId == null) {
            throw new PacketParseException(packet, "ELEMENT_DEVICE_ID is absent in the packet");
        }
        if (deviceModel == null) {
            throw new PacketParseException(packet, "ELEMENT_CLIENT_PLATFORM is absent in the packet");
        }
        if (softwareVersion == null) {
            throw new PacketParseException(packet, "ELEMENT_CLIENT_SW_VERSION is absent in the packet");
        }

        return new DeviceInfoPacket(packet, deviceId, deviceModel, softwareVersion);
    }

    public final Packet getPacket() {
        return this.packet;
    }
}
