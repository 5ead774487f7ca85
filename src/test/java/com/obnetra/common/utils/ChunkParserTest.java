package com.obnetra.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * small.3gp holds 2 H.263 frames and 20 AMR-NB frames; small.h263 and small.amr are its streams
 * as ffmpeg copies them out.
 */
public class ChunkParserTest {

    static byte[] resource(String name) throws Exception {
        return Files.readAllBytes(Paths.get("src/test/resources", name));
    }

    @Test
    public void slotsHoldTheClipsSamplesInFileOrder() throws Exception {
        byte[] clip = resource("small.3gp");
        ChunkParser parser = new ChunkParser(0, 10);
        assertTrue(parser.feed(clip, clip.length));
        PacketSlot[] slots = new PacketSlot[1000];
        int count = parser.parse(slots);
        ByteArrayOutputStream video = new ByteArrayOutputStream();
        ByteArrayOutputStream audio = new ByteArrayOutputStream();
        audio.write("#!AMR\n".getBytes("US-ASCII"));
        int frames = 0;
        for (int i = 0; i < count; i++) {
            assertTrue(i == 0 || slots[i].offset > slots[i - 1].offset);
            if (slots[i].type == 0) {
                video.write(clip, slots[i].offset, slots[i].length);
            } else {
                assertEquals(5, slots[i].type);
                assertTrue(slots[i].count <= 10);
                frames += slots[i].count;
                audio.write(clip, slots[i].offset, slots[i].length);
            }
        }
        assertEquals(20, frames);
        assertArrayEquals(resource("small.h263"), video.toByteArray());
        assertArrayEquals(resource("small.amr"), audio.toByteArray());
    }

    @Test
    public void nothingToSendWithoutAMovieBox() throws Exception {
        byte[] raw = resource("small.h263");
        assertFalse(new ChunkParser(0, 10).feed(raw, raw.length));
    }

    @Test
    public void nothingToSendFromATruncatedSegment() throws Exception {
        byte[] clip = resource("small.3gp");
        assertFalse(new ChunkParser(0, 10).feed(clip, clip.length - 100));
    }
}
