/*
 * Decodes images from bytes read out of the application's resources, caching the raw bytes per
 * name so each resource is read once; loadCroppedImage builds on loadImage, and openResource
 * bypasses the cache.
 */
package com.obnetra.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
   Povides services for loading images within the jar resource file.
 */
public final class ResourceImages {

    private static Hashtable cache = new Hashtable();

    public static Image loadImage(final String resourceName) throws IOException {
        // Each call decodes a new Image, but the byte array beneath it is the cached one shared
        // across calls.
        byte[] data = readResource(resourceName);
        return Image.createImage(data, 0, data.length);
    }

    public static Image loadCroppedImage(final String resourceName, final int sx, final int sy, final int w, final int h) throws IOException {
        Image temp = loadImage(resourceName);
        Image result = Image.createImage(w, h);
        Graphics g = result.getGraphics();
        // Drawing at minus sx, minus sy places source pixel (sx, sy) at the origin, so sx=10,
        // sy=20, w=32, h=32 keeps the region x 10..41, y 20..51; the last step makes an immutable
        // copy.
        g.drawImage(temp, -sx, -sy, Graphics.TOP | Graphics.LEFT);
        return Image.createImage(result);
    }

    private static byte[] readResource(final String resourceName) throws IOException {
        if (cache.get(resourceName) == null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Lookup goes through String's Class, so names without a leading slash resolve against
            // that class's package.
            InputStream inputStream = resourceName.getClass().getResourceAsStream(resourceName);
            byte[] data = null;
            if (inputStream != null) {
                try {
                    byte[] tmp = new byte[1024];
                    int count = 0;
                    while ((count = inputStream.read(tmp)) > 0) {
                        bytes.write(tmp, 0, count);
                    }
                    data = bytes.toByteArray();
                }
                finally {
                    inputStream.close();
                    bytes.close();
                }
            }
            else {
                throw new IOException("Resource not found");
            }

            cache.put(resourceName, data);
            return data;
        }
        else {
            return (byte[]) cache.get(resourceName);
        }
    }

    /**
       Opens a resource and returns a stream on it.
     */
    public static InputStream openResource(final String resourceName) {
        return resourceName.getClass().getResourceAsStream(resourceName);
    }
}
