package com.obnetra.common.protocols.networking;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Contains binary data.
 *
 */
public final class BinaryElement extends Element {

    protected byte[] data;
    protected int dataLength;
    protected int offset = 0;

    /**
     * Creates binary element from a byte array.
     * @param tag element tag
     * @param byteData element data
     */
    public BinaryElement(int tag, byte[] byteData) {
        // Null data gives length 0 and the short header.
        super(byteData != null && byteData.length > 65535 ? 145 : 17, tag);
        data = byteData;
        dataLength = byteData != null ? data.length : 0;
    }

    /**
     * Creates binary element from two parts of a byte array - data and offset.
     * @param tag element tag
     * @param byteData whole byte array with all data
     * @param offset offset within an array 
     * @param length number of bytes that stands for element data
     */
    public BinaryElement(int tag, byte[] byteData, int offset, int length) {
        // The type code follows the length argument, not the array size. The array is kept, not
        // copied.
        super(byteData != null && length > 65535 ? 145 : 17, tag);
        data = byteData;
        dataLength = byteData != null ? length : 0;
        this.offset = offset;
    }

    private boolean needsLongHeader() {
        if (data == null) {
            return false;
        }
        if (dataLength > 65535) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The short header is 1 type + 2 tag + 2 length, so 100 bytes give 105. Above 65535 bytes the
     * length field takes 4 bytes, so 70000 gives 70007.
     */
    public final int getLength() {
        if (needsLongHeader()) {
            return 1 + 2 + 4 + dataLength;
        } else {
            return 1 + 2 + 2 + dataLength;
        }
    }

    public final void writeTo(DataOutputStream output) throws IOException {
        // The code byte is chosen from the current length, so it follows setData even though
        // typeCode stays as set at construction.
        if (needsLongHeader()) {
            output.write(145);
            output.writeShort(tag);
            output.writeInt(dataLength);
            if (data != null) {
                output.write(data, offset, dataLength);
            }
        } else {
            output.write(17);
            output.writeShort(tag);
            output.writeShort(dataLength);
            if (data != null) {
                output.write(data, offset, dataLength);
            }
        }
    }

    /**
     * Sets new data to this element.
     * @param data byte array
     * @param offset data offset
     * @param dataLength length of of binary data
     */
    public final void setData(byte[] data, int offset, int dataLength) {
        // Keeps the caller's array; its contents are read only when writeTo runs.
        this.data = data;
        this.offset = offset;
        this.dataLength = dataLength;
    }
}
