package com.obnetra.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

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

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

public class PacketParserTest {

    static byte[] bytes(Packet packet) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        packet.writeTo(new DataOutputStream(out));
        return out.toByteArray();
    }

    @Test
    public void everyElementTypeComesBackAfterAShortRead() throws IOException {
        byte[] uuid = new byte[16];
        for (int i = 0; i < 16; i++) {
            uuid[i] = (byte) (0xf0 + i);
        }
        Packet sent = new Packet(5, 32768, 77, new Element[] {
                new EmptyElement(1), new ByteElement(2, 200), new ShortElement(3, 60000), new IntElement(4, -5),
                new LongValueElement(5, 1L << 40), new LongElement(6, -9), new UuidElement(7, uuid),
                new StringElement(8, "h\u00e9llo"), new BinaryElement(9, new byte[] {1, 2, 3}),
                new BinaryElement(10, new byte[70000]), new PairElement(11, "key", "value"),
                new PairElement(12, new IntElement(1, 7), new UuidElement(2, uuid)),
                new StringElement(13, "nul\u0000 smile\ud83d\ude00"), new StringElement(14, new String(new char[70000]).replace('\0', 'x'))});
        byte[] wire = bytes(sent);
        GrowableByteBuffer buffer = new GrowableByteBuffer();
        buffer.write(wire, 0, 12);
        Envelope missing = PacketParser.parseResponse(buffer);
        assertEquals(Envelope.KIND_VALUE, missing.kind);
        assertEquals(wire.length - 12, missing.value);
        buffer.write(wire, 12, wire.length - 12);
        Envelope whole = PacketParser.parseResponse(buffer);
        assertEquals(Envelope.KIND_PACKET, whole.kind);
        assertEquals(sent.toString(), whole.packet.toString());
        assertArrayEquals(wire, bytes(whole.packet));
        assertEquals(0, buffer.available());
    }

    @Test
    public void theBufferIsReadyForTheNextPacket() throws IOException {
        byte[] first = bytes(new Packet(5, 9, 1, new StringElement(0, "one")));
        byte[] second = bytes(new Packet(6, 256, 2, new StringElement(0, "two")));
        GrowableByteBuffer buffer = new GrowableByteBuffer();
        buffer.write(first, 0, first.length);
        assertArrayEquals(first, bytes(PacketParser.parseResponse(buffer).packet));
        buffer.write(second, 0, second.length);
        assertArrayEquals(second, bytes(PacketParser.parseResponse(buffer).packet));
    }

    @Test
    public void aBadVersionIsAProtocolErrorAndEmptiesTheBuffer() throws IOException {
        byte[] wire = bytes(new Packet(5, 0, 0, new IntElement(1, 2)));
        wire[0] = 2;
        GrowableByteBuffer buffer = new GrowableByteBuffer();
        buffer.write(wire, 0, wire.length);
        assertEquals(Envelope.KIND_EMPTY, PacketParser.parseResponse(buffer).kind);
        assertEquals(0, buffer.available());
    }
}
