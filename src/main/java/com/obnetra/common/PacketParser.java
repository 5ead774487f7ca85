package com.obnetra.common;

import com.obnetra.common.protocols.networking.BinaryElement;
import com.obnetra.common.protocols.networking.ByteElement;
import com.obnetra.common.protocols.networking.Element;
import com.obnetra.common.protocols.networking.EmptyElement;
import com.obnetra.common.protocols.networking.IntElement;
import com.obnetra.common.protocols.networking.LongElement;
import com.obnetra.common.protocols.networking.LongValueElement;
import com.obnetra.common.protocols.networking.Packet;
import com.obnetra.common.protocols.networking.PairElement;
import com.obnetra.common.protocols.networking.ShortElement;
import com.obnetra.common.protocols.networking.StringElement;
import com.obnetra.common.protocols.networking.UuidElement;
import com.obnetra.common.utils.GrowableByteBuffer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Reads the packets that Packet.writeTo writes: a 12-byte header (version 1, app protocol,
 * opcode, total length, ref id), then the elements.
 */
public final class PacketParser {

    /**
     * Returns the packet when the buffer holds all of it, the count of bytes still missing when it
     * holds less, or an empty envelope when the bytes are not a packet. The buffer is left at the
     * next packet's header; after an error it is emptied.
     */
    public static Envelope parseResponse(final GrowableByteBuffer buffer) {
        // Keeps the packet's first byte at position 0, where reset returns to.
        buffer.compact();
        if (buffer.available() < 12) {
            return new Envelope(12 - buffer.available());
        }
        try {
            final DataInputStream header = new DataInputStream(new ByteArrayInputStream(buffer.readBytes(12)));
            final int version = header.readUnsignedByte();
            final int appProto = header.readUnsignedByte();
            final int opcode = header.readUnsignedShort();
            final int length = header.readInt();
            final int refId = header.readInt();
            if (version != 1 || length < 12) {
                throw new IOException("Not a packet");
            }
            if (buffer.available() < length - 12) {
                final int missing = length - 12 - buffer.available();
                buffer.reset();
                return new Envelope(missing);
            }
            final DataInputStream body = new DataInputStream(new ByteArrayInputStream(buffer.readBytes(length - 12)));
            final Vector elements = new Vector();
            while (body.available() > 0) {
                elements.addElement(readElement(body));
            }
            buffer.compact();
            return new Envelope(new Packet(appProto, opcode, refId, elements));
        } catch (IOException e) {
            buffer.skip(buffer.available());
            buffer.compact();
            return new Envelope();
        }
    }

    private static Element readElement(final DataInputStream in) throws IOException {
        final int type = in.readUnsignedByte();
        final int tag = in.readUnsignedShort();
        switch (type) {
            case 0:
                return new EmptyElement(tag);
            case 1:
                return new ByteElement(tag, in.readUnsignedByte());
            case 2:
                return new ShortElement(tag, in.readUnsignedShort());
            case 3:
                return new IntElement(tag, in.readInt());
            case 4:
                return new LongValueElement(tag, in.readLong());
            case 8:
                return new LongElement(tag, in.readLong());
            case 5:
                return new UuidElement(tag, readBytes(in, 16));
            case 16:
                return new StringElement(tag, in.readUTF());
            case 144:
                return new StringElement(tag, new String(readBytes(in, in.readInt()), "UTF-8"));
            case 17:
                return new BinaryElement(tag, readBytes(in, in.readUnsignedShort()));
            case 145:
                return new BinaryElement(tag, readBytes(in, in.readInt()));
            case 19:
                in.readUnsignedShort();
                final Element key = readElement(in);
                return new PairElement(tag, key, readElement(in));
            default:
                throw new IOException("Unknown element type " + type);
        }
    }

    private static byte[] readBytes(final DataInputStream in, final int length) throws IOException {
        final byte[] data = new byte[length];
        in.readFully(data);
        return data;
    }
}
