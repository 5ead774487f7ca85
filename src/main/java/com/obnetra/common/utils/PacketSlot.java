package com.obnetra.common.utils;

/**
 * Where one media packet's bytes lie in a recorded segment: type 0 is a video frame and type 5
 * audio, count is the number of 20 ms AMR frames in an audio slot.
 */
public final class PacketSlot {
    public int type;
    public int offset;
    public int length;
    public int count;
}
