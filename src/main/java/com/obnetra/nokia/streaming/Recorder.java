package com.obnetra.nokia.streaming;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.MediaException;
import javax.microedition.media.control.RecordControl;

public final class Recorder {
    private RecordControl control;
    
    public Recorder(RecordControl c) {
        control = c;
    }
    
    public final void startRecording() {
        control.startRecord();
    }
    
    public final void commitRecording() throws IOException {
        control.commit();
    }
    
    public final void setOutputStream(OutputStream os) throws MediaException {
        // Each recording is capped at 200000 bytes. The stream must be set before startRecording.
        control.setRecordSizeLimit(200000);
        control.setRecordStream(os);
    }
}
