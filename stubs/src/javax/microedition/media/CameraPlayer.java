/*
 * Stand-in for the phone's camera, a device: a capture Player whose states move at once, with a
 * VideoControl (the viewfinder: its calls are accepted, nothing is drawn) and a RecordControl that
 * writes, on commit, the clip the camera films (a 3GP file named by the camera.clip property) into
 * the record stream. Without the clip file the camera cannot be opened.
 */
package javax.microedition.media;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;

final class CameraPlayer implements Player {
    private final byte[] clip;
    private final Vector listeners = new Vector();
    private final Control[] controls = {new Viewfinder(), new Recording()};
    private int state = UNREALIZED;

    CameraPlayer(String clipPath) throws IOException, MediaException {
        if (clipPath == null || !new File(clipPath).isFile()) {
            throw new MediaException("Camera cannot be opened");
        }
        clip = Files.readAllBytes(new File(clipPath).toPath());
    }

    private void moveTo(int next, String event) {
        if (state == CLOSED) {
            throw new IllegalStateException("Player is closed");
        }
        state = next;
        if (event != null) {
            for (int i = 0; i < listeners.size(); i++) {
                ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, null);
            }
        }
    }

    public void realize() {
        if (state < REALIZED) moveTo(REALIZED, null);
    }

    public void prefetch() {
        if (state < PREFETCHED) moveTo(PREFETCHED, null);
    }

    public void start() {
        if (state < STARTED) moveTo(STARTED, PlayerListener.STARTED);
    }

    public void stop() {
        if (state == STARTED) moveTo(PREFETCHED, PlayerListener.STOPPED);
    }

    public void deallocate() {
        if (state == PREFETCHED) moveTo(REALIZED, null);
    }

    public void close() {
        if (state != CLOSED) {
            moveTo(CLOSED, PlayerListener.CLOSED);
        }
    }

    public int getState() {
        return state;
    }

    public long setMediaTime(long now) {
        return 0;
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return "video/3gpp";
    }

    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
        listeners.addElement(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    public Control[] getControls() {
        return controls;
    }

    public Control getControl(String type) {
        for (int i = 0; i < controls.length; i++) {
            if (type.endsWith(controls[i].getClass().getInterfaces()[0].getSimpleName())) {
                return controls[i];
            }
        }
        return null;
    }

    private static final class Viewfinder implements VideoControl {
        public Object initDisplayMode(int mode, Object arg) {
            return null;
        }

        public void setDisplayLocation(int x, int y) {
        }

        public void setDisplaySize(int width, int height) {
        }

        public void setVisible(boolean visible) {
        }
    }

    private final class Recording implements RecordControl {
        private OutputStream stream;
        private int limit = Integer.MAX_VALUE;
        private boolean recording;

        public void setRecordStream(OutputStream stream) {
            this.stream = stream;
        }

        public int setRecordSizeLimit(int size) {
            limit = size;
            return size;
        }

        public void startRecord() {
            recording = stream != null;
        }

        public void commit() throws IOException {
            if (!recording) {
                throw new IllegalStateException("Not recording");
            }
            recording = false;
            stream.write(clip, 0, Math.min(clip.length, limit));
            stream = null;
        }
    }
}
