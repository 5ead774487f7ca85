package com.obnetra.common.protocols.networking;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Data packet class. Packet can contain different types of data elements. 
 */
public final class Packet {

    /**
     * Only toString reads this field; writeTo writes the version byte as the literal 1.
     */
    private int protoVersion = 1;
    private int appProto;
    private int opcode;
    private int refId;
    private Vector elements;

    /**
     * Creates new packet.
     * @param appProto application protocol
     * @param opcode opcode
     * @param refId reference id (e.g. for requests/response)
     */
    public Packet(int appProto, int opcode, int refId) {
        this.appProto = appProto;
        this.opcode = opcode;
        this.refId = refId;
        elements = new Vector();
    }

    /**
     * Creates new packet with single element inside.
     * @param appProto application protocol
     * @param opcode opcode
     * @param refId reference id (e.g. for requests/response)
     * @param element element to add
     */
    public Packet(int appProto, int opcode, int refId, Element element) {
        this.appProto = appProto;
        this.opcode = opcode;
        this.refId = refId;
        elements = new Vector(1);
        elements.addElement(element);
    }

    /**
     * Creates new packet with the given elements inside.
     * @param appProto application protocol
     * @param opcode opcode
     * @param refId reference id (e.g. for requests/response)
     * @param elements elements to add
     */
    public Packet(int appProto, int opcode, int refId, Element[] elements) {
        this.appProto = appProto;
        this.opcode = opcode;
        this.refId = refId;
        // A null array throws NullPointerException. Elements keep their order.
        this.elements = new Vector(elements.length);
        int size = elements.length;
        for (int i = 0; i < size; i++) {
            this.elements.addElement(elements[i]);
        }
    }

    /**
     * Creates new packet with vector of elements used inside.
     * @param appProto application protocol
     * @param opcode opcode
     * @param refId reference id (e.g. for requests/response)
     * @param elements elements to add
     */
    public Packet(int appProto, int opcode, int refId, Vector elements) {
        this.appProto = appProto;
        this.opcode = opcode;
        // The caller's Vector is kept as is, so later changes to it show up in this packet.
        this.refId = refId;
        this.elements = elements;
    }

    /**
     * Returns application protocol of the packet.
     * @return app proto
     */
    public final int getAppProto() {
        return this.appProto;
    }

    /**
     * Returns opcode value of the packet.
     * @return opcode
     */
    public final int getOpcode() {
        return this.opcode;
    }

    /**
     * Returns number of elements inside the packet.
     * @return element count
     */
    public final int getElementCount() {
        // Returns 0 when the vector is null.
        if (this.elements != null) {
            return elements.size();
        } else {
            return 0;
        }
    }

    /**
     * Returns Vector object with all packet elements inside.
     * @return vector of elements
     */
    public final Vector getElements() {
        return this.elements;
    }

    /**
     * Sets data of the first elements. Elements should be binary and contain byte array inside.
     * @param data byte array
     * @param offset offset within the byte array
     * @param length length of data
     */
    public final void setFirstElementData(byte[] data, int offset, int length) {

        // Requires element 0 to be a BinaryElement; otherwise this throws ClassCastException, or
        // ArrayIndexOutOfBoundsException when there are no elements.
        BinaryElement elem = (BinaryElement) this.elements.elementAt(0);
        elem.setData(data, offset, length);

    }

    /**
     * Sets new integer value to the second packed element.
     * @param value integer value
     */
    public final void setSecondElementValue(int value) {

        // Requires at least two elements, with an IntElement at index 1.
        IntElement elem = (IntElement) this.elements.elementAt(1);
        elem.setValue(value);

    }

    /**
     * Sets new opcode and reference ID value.
     * @param opcode opcode value
     * @param refId reference ID 
     */
    public final void setOpcodeAndRefId(int opcode, int refId) {
        this.opcode = opcode;
        this.refId = refId;
    }

    /**
     * Writes packer to the output stream.
     * @param output stream to write on
     * @throws IOException
     */
    public final void writeTo(DataOutputStream output) throws IOException {
        // Lengths are summed first because the length field comes before the elements in the
        // output.
        int contentLength = 0;
        int numElements = elements.size();
        for (int i = 0; i < numElements; i++) {
            Element element = (Element) this.elements.elementAt(i);
            contentLength += element.getLength();
        }
        output.write(1);
        // write and writeShort keep the low 8 and 16 bits, so an appProto above 255 or an opcode
        // above 65535 is truncated.
        output.write(appProto);
        output.writeShort(opcode);
        // header (12 bytes) plus all elements
        int packetLength = 12 + contentLength;
        // 12 = 1 version + 1 appProto + 2 opcode + 4 length + 4 refId. With one IntElement the
        // value is 19.
        output.writeInt(packetLength);
        output.writeInt(refId);
        int size = elements.size();
        for (int i = 0; i < size; i++) {
            Element element = (Element) elements.elementAt(i);
            element.writeTo(output);
        }
    }

    /**
     * Elements are not included.
     */
    public final String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("Packet, proto version: ").append(protoVersion);
        buf.append("; app_proto: ").append(appProto);
        buf.append("; opcode: ").append(opcode);
        buf.append("; ref-id: ").append(refId);
        return buf.toString();
    }
}
