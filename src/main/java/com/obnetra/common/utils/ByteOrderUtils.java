package com.obnetra.common.utils;

/**
 * This class contains utility functions for reading data written in a given
 * byte order.
 * <p/>
 * <p>No method of this class verifies bounds.
 */
public abstract class ByteOrderUtils {
    /**
     * Reads a 32bit signed integer in big endian byte order.
     */
    public static final int readInt(byte[] buf, int offset) {
        // Masking with 0xff stops sign extension of each byte, so bytes 00 00 01 80 give 384
        // rather than a negative value.
        return ((buf[offset + 0] & 0xff) << 24) |
                ((buf[offset + 1] & 0xff) << 16) |
                ((buf[offset + 2] & 0xff) << 8) |
                ((buf[offset + 3] & 0xff) << 0);
    }

    public static final int readShort(byte[] buf, int offset) {
        // The result is always 0..65535, never negative; bytes FF FE give 65534.
        return ((buf[offset + 0] & 0xff) << 8) | ((buf[offset + 1] & 0xff) << 0);
    }

    public static final long readLong(byte[] buf, int offset) {
        // Each byte is widened to long before shifting, because an int shift by 56 would only
        // shift by 24.
        return (((long) buf[offset + 0] & 0xff) << 56) |
                (((long) buf[offset + 1] & 0xff) << 48) |
                (((long) buf[offset + 2] & 0xff) << 40) |
                (((long) buf[offset + 3] & 0xff) << 32) |
                (((long) buf[offset + 4] & 0xff) << 24) |
                (((long) buf[offset + 5] & 0xff) << 16) |
                (((long) buf[offset + 6] & 0xff) << 8) |
                (((long) buf[offset + 7] & 0xff) << 0);
    }
}
