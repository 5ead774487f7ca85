/*
 * Stand-in for the JSR-135 Manager: MicroEmulator's own gives no camera. createPlayer of a
 * "capture://video" locator hands out the camera stand-in (CameraPlayer); other locators have no
 * player here.
 */
package javax.microedition.media;

import java.io.IOException;

public final class Manager {

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator != null && locator.startsWith("capture://video")) {
            return new CameraPlayer(System.getProperty("camera.clip"));
        }
        throw new MediaException("No player for " + locator);
    }
}
