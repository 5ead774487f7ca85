/*
 * Stand-in for the JSR-135 RecordControl, which no package registry serves: only the members that
 * the MIDlet calls. The camera stand-in (javax.microedition.media.CameraPlayer) implements it.
 */
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface RecordControl extends Control {

    void setRecordStream(OutputStream stream);

    int setRecordSizeLimit(int size) throws MediaException;

    void startRecord();

    void commit() throws IOException;
}
