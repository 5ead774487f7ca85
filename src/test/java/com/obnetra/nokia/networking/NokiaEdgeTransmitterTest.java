package com.obnetra.nokia.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnetra.Phone;
import com.obnetra.common.ControlCenter;
import com.obnetra.common.Envelope;
import com.obnetra.common.Logger;
import com.obnetra.common.PacketParser;
import com.obnetra.common.protocols.networking.Packet;
import com.obnetra.common.protocols.networking.StringElement;
import com.obnetra.common.utils.GrowableByteBuffer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class NokiaEdgeTransmitterTest {

    @Test
    public void logEntriesAreUploadedOldestFirstAtMost64PerCommand() throws Exception {
        Phone.start();
        Logger.init(null, 0);
        NokiaConnectionManager manager = new NokiaConnectionManager();
        Field sink = NokiaConnectionManager.class.getDeclaredField("eventSink");
        sink.setAccessible(true);
        sink.set(manager, new ControlCenter(null, null, null));
        NokiaEdgeTransmitter transmitter = new NokiaEdgeTransmitter(manager);
        Logger.setDebug(true);
        try {
            for (int i = 0; i < 100; i++) {
                Logger.log(300, "entry " + i, null);
            }
            ByteArrayOutputStream wire = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(wire);
            // A call that finds the queue empty queues the next command and sends nothing; the
            // calls after it send the queue. Stops when the second command is queued.
            for (int idle = 0; idle < 2; ) {
                int before = wire.size();
                transmitter.transmit(out);
                idle += wire.size() == before ? 1 : 0;
            }

            List<String> uploaded = new ArrayList<>();
            GrowableByteBuffer buffer = new GrowableByteBuffer(wire.toByteArray());
            while (buffer.available() > 0) {
                Packet packet = PacketParser.parseResponse(buffer).packet;
                if (packet.getAppProto() == 6) {
                    uploaded.add(((StringElement) packet.getElements().elementAt(0)).getValue());
                }
            }
            assertEquals(64, uploaded.size());
            assertEquals("300 entry 0", uploaded.get(0));
            assertEquals("300 entry 63", uploaded.get(63));
            assertTrue(Logger.hasPendingLog());
        } finally {
            Logger.setDebug(false);
        }
    }
}
