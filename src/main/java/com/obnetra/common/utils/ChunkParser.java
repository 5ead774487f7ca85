package com.obnetra.common.utils;

import java.util.Vector;

/**
 * Finds the samples of a recorded 3GP segment (H.263 video, AMR-NB audio) from its movie box, and
 * lists them as packet slots in file order.
 */
public final class ChunkParser {
    /**
     * Bytes of an AMR-NB frame, header included, by frame type; 0 for types that are not sent.
     */
    private static final int[] AMR_FRAME_SIZES = {13, 14, 16, 18, 20, 21, 27, 32, 6, 0, 0, 0, 0, 0, 0, 1};

    /**
     * Where the file starts in the buffer fed, and the most AMR frames one audio slot holds.
     */
    private final int fileOffset;
    private final int framesPerSlot;
    private byte[] data;
    private int end;
    /**
     * int[] {offset, length, frames} of each sample, one Vector a type.
     */
    private Vector video, audio;

    public ChunkParser(int fileOffset, int framesPerSlot) {
        this.fileOffset = fileOffset;
        this.framesPerSlot = framesPerSlot;
    }

    /**
     * Reads the movie box of the segment in buf[fileOffset..len). False when it has none, or when
     * no sample lies whole within the data: then there is nothing to send.
     */
    public boolean feed(byte[] buf, int len) {
        data = buf;
        end = len;
        video = new Vector();
        audio = new Vector();
        int moov = findBox(fileOffset, end, "moov");
        if (moov < 0) {
            return false;
        }
        int moovEnd = moov + ByteOrderUtils.readInt(data, moov);
        for (int trak = findBox(moov + 8, moovEnd, "trak"); trak >= 0;
             trak = findBox(trak + ByteOrderUtils.readInt(data, trak), moovEnd, "trak")) {
            readTrack(trak + 8, trak + ByteOrderUtils.readInt(data, trak));
        }
        return !video.isEmpty() || !audio.isEmpty();
    }

    /**
     * Fills the slots in file order and returns how many were filled.
     */
    public int parse(PacketSlot[] packets) {
        int count = 0, v = 0, a = 0;
        while (count < packets.length && (v < video.size() || a < audio.size())) {
            int[] next = (int[]) (a >= audio.size() ? null : audio.elementAt(a));
            int[] frame = (int[]) (v >= video.size() ? null : video.elementAt(v));
            if (packets[count] == null) {
                packets[count] = new PacketSlot();
            }
            PacketSlot slot = packets[count++];
            if (next == null || (frame != null && frame[0] < next[0])) {
                slot.type = 0;
                slot.offset = frame[0];
                slot.length = frame[1];
                slot.count = 1;
                v++;
                continue;
            }
            // Gathers the audio samples that follow each other, up to framesPerSlot frames.
            slot.type = 5;
            slot.offset = next[0];
            slot.length = next[1];
            slot.count = next[2];
            for (a++; a < audio.size(); a++) {
                next = (int[]) audio.elementAt(a);
                if (next[0] != slot.offset + slot.length || slot.count + next[2] > framesPerSlot) {
                    break;
                }
                slot.length += next[1];
                slot.count += next[2];
            }
        }
        return count;
    }

    private void readTrack(int start, int stop) {
        int mdia = findBox(start, stop, "mdia");
        if (mdia < 0) {
            return;
        }
        int mdiaEnd = mdia + ByteOrderUtils.readInt(data, mdia);
        int hdlr = findBox(mdia + 8, mdiaEnd, "hdlr");
        int minf = findBox(mdia + 8, mdiaEnd, "minf");
        if (hdlr < 0 || minf < 0) {
            return;
        }
        String handler = new String(data, hdlr + 16, 4);
        Vector samples = "vide".equals(handler) ? video : "soun".equals(handler) ? audio : null;
        int stbl = findBox(minf + 8, minf + ByteOrderUtils.readInt(data, minf), "stbl");
        if (samples == null || stbl < 0) {
            return;
        }
        int stblEnd = stbl + ByteOrderUtils.readInt(data, stbl);
        int stsz = findBox(stbl + 8, stblEnd, "stsz");
        int stsc = findBox(stbl + 8, stblEnd, "stsc");
        int stco = findBox(stbl + 8, stblEnd, "stco");
        int co64 = findBox(stbl + 8, stblEnd, "co64");
        if (stsz < 0 || stsc < 0 || (stco < 0 && co64 < 0)) {
            return;
        }
        int fixedSize = ByteOrderUtils.readInt(data, stsz + 12);
        int sampleCount = ByteOrderUtils.readInt(data, stsz + 16);
        int chunks = stco >= 0 ? stco : co64;
        int chunkCount = ByteOrderUtils.readInt(data, chunks + 12);
        int runs = ByteOrderUtils.readInt(data, stsc + 12);
        int sample = 0;
        for (int chunk = 1, run = 0; chunk <= chunkCount && sample < sampleCount; chunk++) {
            while (run + 1 < runs && ByteOrderUtils.readInt(data, stsc + 16 + (run + 1) * 12) <= chunk) {
                run++;
            }
            int perChunk = ByteOrderUtils.readInt(data, stsc + 16 + run * 12 + 4);
            long position = fileOffset + (stco >= 0
                    ? ByteOrderUtils.readInt(data, stco + 16 + (chunk - 1) * 4) & 0xffffffffL
                    : ByteOrderUtils.readLong(data, co64 + 16 + (chunk - 1) * 8));
            for (int i = 0; i < perChunk && sample < sampleCount; i++, sample++) {
                int size = fixedSize != 0 ? fixedSize : ByteOrderUtils.readInt(data, stsz + 20 + sample * 4);
                // A sample cut off by the end of the data is not sent.
                if (position + size <= end) {
                    int frames = samples == audio ? countFrames((int) position, size) : 1;
                    samples.addElement(new int[] {(int) position, size, frames});
                }
                position += size;
            }
        }
    }

    /**
     * Counts the AMR frames in a sample by walking their headers.
     */
    private int countFrames(int offset, int length) {
        int frames = 0;
        for (int at = offset; at < offset + length; frames++) {
            int size = AMR_FRAME_SIZES[(data[at] >> 3) & 0x0f];
            at += size > 0 ? size : length;
        }
        return frames;
    }

    /**
     * Returns where the first box of that type starts between start and stop, or -1 when there is
     * none, or when it runs past stop or past the end of the data.
     */
    private int findBox(int start, int stop, String type) {
        int at = start;
        while (at + 8 <= stop && at + 8 <= end) {
            int size = ByteOrderUtils.readInt(data, at);
            if (size < 8 || at + size > stop || at + size > end) {
                return -1;
            }
            if (type.equals(new String(data, at + 4, 4))) {
                return at;
            }
            at += size;
        }
        return -1;
    }
}
