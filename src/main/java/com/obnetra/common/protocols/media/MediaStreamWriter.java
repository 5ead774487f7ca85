package com.obnetra.common.protocols.media;

import com.obnetra.common.protocols.networking.BinaryElement;
import com.obnetra.common.protocols.networking.Element;
import com.obnetra.common.protocols.networking.IntElement;
import com.obnetra.common.protocols.networking.Packet;

/**
 * Media stream writer. Writes media frames into packets and keeps
 * the sequence number, the last timestamp and the byte counters.
 */
public final class MediaStreamWriter {

    protected int sequence = 0;
    protected int appProto;
    protected int width;
    protected int height;
    protected long sentBytes = 0L;
    protected long lastTimestamp;
    protected long totalBytes;

    public MediaStreamWriter(int appProto) {
        this.appProto = appProto;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    /**
     * Creates media packet with two optimized elements - binary (first element) and 
     * integer (second element) that can be reused for writing forward frame data and 
     * timestamps into the packet.
     * @return packet
     */
    public static Packet createMediaPacket() {
        // App protocol 7, with opcode and refId 0. writeFrame overwrites both and reuses the
        // binary element at index 0 and the int element at index 1.
        return new Packet(
        	7, 
        	0,
        	0, 
            new Element[] {
                new BinaryElement(
                	0, 
                	new byte[1024], 
                	0, 
                	64000),
                new IntElement(1, 0) });
    }

    /**
     * Writes media frame and updates sequence and sent bytes counters.
     * The opcode data of the packet are updated too (app protocol and frame number).
     * NOTE, that packet must have at least two binary and integer elements to use this method.
     * @param packet packet that need to be updated
     * @param frame frame data
     * @param offset beginning of data
     * @param length length of data 
     * @param sendTime system time when the frame was sent
     * @param frameNum frame number
     */
    public final void writeFrame(
    	Packet packet, 
    	byte[] frame, 
    	int offset, 
    	int length, 
    	int sendTime, 
    	int frameNum) {
        // For example, frameNum 3 and appProto 0x107 give 0x0307. Packet.writeTo writes the opcode
        // as a short, so only the low 8 bits of frameNum reach the stream.
        int opcode = frameNum << 8 | (appProto & 0xff);
        // The frame array is held by reference, so the caller must not refill it before the packet
        // is written.
        packet.setFirstElementData(frame, offset, length);
        packet.setSecondElementValue(sendTime);
        // sequence post-increments, so the first frame gets refId 0.
        packet.setOpcodeAndRefId(opcode, sequence ++);
        lastTimestamp = sendTime;
        sentBytes += length;
        totalBytes += length;
    }
}
