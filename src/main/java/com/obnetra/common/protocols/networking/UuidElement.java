package com.obnetra.common.protocols.networking;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Contains a 16-bytes long UUID (128-bits) in 2 long values.
 *
 */
public final class UuidElement extends Element {

    protected long high;
    protected long low;

    /**
     * Creates new uuid element using 16-bytes array.
     * @param tag tag
     * @param uuid uuid data
     */
    public UuidElement(int tag, byte[] uuid) {
        // Needs at least 16 bytes. A shorter array throws ArrayIndexOutOfBoundsException. Bytes
        // 0..7 fill high and bytes 8..15 fill low, big-endian.
        super(5, tag);
        // Masking with 0xff stops sign extension; without it, byte 0xFF would set every upper bit
        // of the long.
        this.high = ((long) uuid[0] & 0xff) << 56 | ((long) uuid[1] & 0xff) << 48 | ((long) uuid[2] & 0xff) << 40 | ((long) uuid[3] & 0xff) << 32 | ((long) uuid[4] & 0xff) << 24 | ((long) uuid[5] & 0xff) << 16 | ((long) uuid[6] & 0xff) << 8 | uuid[7] & 0xff;
        this.low = ((long) uuid[8] & 0xff) << 56 | ((long) uuid[9] & 0xff) << 48 | ((long) uuid[10] & 0xff) << 40 | ((long) uuid[11] & 0xff) << 32 | ((long) uuid[12] & 0xff) << 24 | ((long) uuid[13] & 0xff) << 16 | ((long) uuid[14] & 0xff) << 8 | uuid[15] & 0xff;
    }

    /**
     * Returns uuid string of 32 hexadecimal digits without separators.
     * @return uuid sting
     */
    public final String toString() {
        long lh = high >>> 32;
        long rh = high & 0xffffffffL;
        long lL = low >>> 32;
        long rL = low & 0xffffffffL;
        StringBuffer buf = new StringBuffer();
        // OR-ing in bit 32 forces nine hex digits, so substring(1) keeps eight with leading zeros.
        // For example, 0x1f gives "0000001f", and the four parts give 32 characters.
        buf.append(Long.toString(lh | 0x100000000L, 16).substring(1));
        buf.append(Long.toString(rh | 0x100000000L, 16).substring(1));
        buf.append(Long.toString(lL | 0x100000000L, 16).substring(1));
        buf.append(Long.toString(rL | 0x100000000L, 16).substring(1));
        return buf.toString();
    }

    public final int getLength() {
        // 1 type + 2 tag + 16 bytes for two longs = 19.
        return 3 + 4 * 4;
    }

    /** 
     * Writes UUID element data (16 bytes) to the data output stream.
     * @param output stream that stands for output packet buffer
     * @throws IOException
     */
    public final void writeTo(DataOutputStream output) throws IOException {
        output.write(getTypeCode());
        output.writeShort(getTag());
        output.writeLong(high);
        output.writeLong(low);
    }
}
