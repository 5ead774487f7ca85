package com.obnetra.nokia.networking;

import com.obnetra.common.ActiveSessions;
import com.obnetra.common.AbstractSession;
import com.obnetra.common.ControlState;
import com.obnetra.common.Logger;
import com.obnetra.common.events.SequencedEvent;
import com.obnetra.common.protocols.media.MediaStreamWriter;
import com.obnetra.common.protocols.networking.Packet;
import com.obnetra.common.protocols.signalling.PacketFactory;
import com.obnetra.common.protocols.signalling.PacketParseException;
import com.obnetra.common.utils.ChunkParser;
import com.obnetra.common.utils.FixedByteArrayOutputStream;
import com.obnetra.common.utils.GrowableByteBuffer;
import com.obnetra.common.utils.ObjectQueue;
import com.obnetra.common.utils.PacketSlot;
import com.obnetra.nokia.streaming.PlaybackClock;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class NokiaEdgeTransmitter {
    private PacketFactory signalling;
    private MediaStreamWriter mediaProtocol;
    private com.obnetra.common.protocols.logging.PacketFactory loggingProtocol;
    private FixedByteArrayOutputStream outBuffer;
    private DataOutputStream outStream;
    private GrowableByteBuffer sendQueue;
    private byte[] chunkBuffer;
    private ChunkParser parser;
    private PacketSlot[] packets;
    private Packet mediaPacket;
    private int audioTime;
    private int videoTime;
    private FixedByteArrayOutputStream packBuffer;
    private DataOutputStream packDataStream;
    private AbstractSession lastStream;
    private int callCount;

    public NokiaEdgeTransmitter(NokiaConnectionManager connectionManager) {
        signalling = new PacketFactory();
        mediaProtocol = new MediaStreamWriter(0);
        loggingProtocol = new com.obnetra.common.protocols.logging.PacketFactory();
        outBuffer = new FixedByteArrayOutputStream(16384);
        outStream = new DataOutputStream(outBuffer);
        sendQueue = new GrowableByteBuffer();
        chunkBuffer = new byte[4096];
        packets = new PacketSlot[1000];
        mediaPacket = MediaStreamWriter.createMediaPacket();
        audioTime = 0;
        videoTime = 0;
        packBuffer = new FixedByteArrayOutputStream(200000);
        packDataStream = new DataOutputStream(packBuffer);
        Logger.log(300, "NokiaEdgeTransmitter constructed", null);
        connectionManager.getCenter().dispatch(new SequencedEvent(1, this));
    }

    public final boolean transmit(DataOutputStream dataOutput) {
        boolean transmitOk = true;

        // update title and description for the sessions
        for (int i = 0; i < ActiveSessions.count(); i++) {
            AbstractSession el = ActiveSessions.getAt(i);
            if ((el != null) && (el.getStreamId() != null)) {
                if (el.isTitleChanged()) {
                    dispatchCommand(8, el); // SET_TITLE
                }
                if (el.isDescriptionChanged()) {
                    dispatchCommand(9, el); // SET_DESCRIPTION
                }
            }
        }

        AbstractSession current = ActiveSessions.getCurrent();
        if (!ControlState.getInstance().isEnabled()) {
            // starting session
            if (Logger.getSettings().hasActivationCode() || Logger.getSettings().hasDeviceId()) {
                sendCommand(2); // START_SESSION
            }
        }
        int available = sendQueue.available();

        Logger.log(800, "Transmitter queue length", Integer.toString(available));

        if (sendQueue.available() > 0) {

            try {
                int len = (chunkBuffer.length > available) ? available : chunkBuffer.length;
                sendQueue.read(chunkBuffer, 0, len);
                dataOutput.write(chunkBuffer, 0, len);
            } catch (IOException e) {
                Logger.log(1000, "Transmitter error", e.toString());
                transmitOk = false;
                sendQueue.skip(sendQueue.available());
                sendQueue.compact();
            }

            callCount++;
            return transmitOk;
        }

        sendQueue.compact();

        if (Logger.getSettings().isActivationWanted()) {
            Logger.log(800, "Activating", null);
            sendCommand(7); // ACTIVATE
        }

        Logger.log(800, "Checking stream", null);

        if (current != null) {
            if (Logger.hasPendingLog()) {
                sendCommand(6); // LOG
            }

            if (current != lastStream) {
                if (lastStream != null) {
                    byte[] stubBuff = new byte[sendQueue.available()];
                    sendQueue.read(stubBuff, 0, stubBuff.length);
                    sendCommand(1); // STOP_STREAM
                }
            }

            ObjectQueue segments = ((PlaybackClock) current).getSegments();
            Logger.log(800, "Active stream present, queue size", Integer.toString(segments.size()));

            if (!segments.isEmpty()) {
                if (!current.getActive()) {
                    if (!ControlState.getInstance().isEnabled()) {
                        sendCommand(2); // START_SESSION
                    }
                    sendCommand(0); // START_STREAM
                }
                // files left => send them
                sendFile((String) segments.poll());
            }

            if (segments.isEmpty() && current.isEnded()) {
                if (current.getActive()) {
                    ActiveSessions.setCurrent(null);
                    dispatchCommand(1, current); // STOP_STREAM
                }
            }
        } else {
            if (Logger.hasPendingLog()) {
                sendCommand(6); // LOG
            }
        }

        lastStream = current;

        callCount++;

        return transmitOk;
    }

    private void sendCommand(int command) {
        dispatchCommand(command, null);
    }

    private void dispatchCommand(int command, Object payload) {
        try {
            outBuffer.reset();

            AbstractSession stream = null;
            if (payload instanceof AbstractSession) {
                stream = (AbstractSession) payload;
            }
            if (stream == null) {
                stream = ActiveSessions.getCurrent();
            }

            switch (command) {
            case 2:
                Logger.log(400, "Transmitter command START_SESSION", null);
                Logger.log(400, "Device Id", Logger.getSettings().getDeviceId());
                Logger.log(400, "Client version", Logger.getVersion());
                Logger.log(400, "Client platform", Logger.getPlatform());
                if (Logger.getSettings().getDeviceId() == null) {
                    Logger.log(400, "Redirecting command", null);
                    sendCommand(5); // GET_DEVICE_ID
                    return;
                }
                signalling.createStreamInfo(
                        Logger.getSettings().getDeviceId(),
                        Logger.getVersion(),
                        Logger.getPlatform()).getPacket().writeTo(outStream);
                ControlState.getInstance().setEnabled(true);
                break;
            case 5:
                Logger.log(400, "Transmitter command GET_DEVICE_ID", null);
                Logger.log(400, "Activation code", Logger.getSettings().getActivationCode());
                Logger.log(400, "Client version", Logger.getVersion());
                Logger.log(400, "Client platform", Logger.getPlatform());
                signalling.createStreamRequest(
                        Logger.getSettings().getActivationCode(),
                        Logger.getVersion(),
                        Logger.getPlatform()).getPacket().writeTo(outStream);
                ControlState.getInstance().setEnabled(true);
                break;
            case 7:
                Logger.log(400, "Transmitter command ACTIVATE", null);
                Logger.log(400, "Unique Id", Logger.getSettings().getUniqueId());
                Logger.log(400, "Phone number", Logger.getSettings().getPhoneNumber());
                Logger.log(400, "Username", Logger.getSettings().getUserName());
                Logger.log(400, "Password", "*****");

                signalling.createUserRegistration(
                        Logger.getSettings().getUniqueId(),
                        Logger.getSettings().getPhoneNumber(),
                        Logger.getSettings().getUserName(),
                        Logger.getSettings().getPassword(),
                        Logger.getSettings().isExistingUser()).writeTo(outStream);
                Logger.getSettings().setActivationWanted(false);
                break;
            case 0:
                Logger.log(400, "Transmitter command START_STREAM", null);
                mediaProtocol.setWidth(1);
                mediaProtocol.setHeight(0);
                String privacy = null;
                if (stream != null) {
                    privacy = stream.getPrivacy();
                }
                String title = null;
                if (stream != null) {
                    title = stream.getTitle();
                }

                signalling.createBroadcastStart(null, 0,
                        mediaProtocol.getHeight(), mediaProtocol.getWidth(),
                        176,
                        144,
                        privacy, title, true).getPacket().writeTo(outStream);
                if (stream != null) {
                    stream.setActive(true);
                }
                break;
            case 1:
                Logger.log(400, "Transmitter command STOP_STREAM", null);
                privacy = null;
                if (stream != null) {
                    privacy = Logger.getSettings().getPrivacy();
                }
                title = null;
                if (stream != null) {
                    title = stream.getTitle();
                }

                signalling.createStreamUpdate(0,
                        privacy, title).getPacket().writeTo(outStream);
                break;
            case 3:
                Logger.log(400, "Transmitter command STOP_SESSION", null);
                signalling.createKeepAlive().getPacket().writeTo(outStream);
                break;
            case 6:
                Logger.log(400, "Transmitter command LOG", null);
                int i = 0;
                // at most 64 log entries per command
                while (Logger.hasPendingLog()) {
                    if (++i > 64) {
                        break;
                    }
                    loggingProtocol.buildPacket(Logger.takeLogEntry()).writeTo(outStream);
                }
                break;
            case 8:
                Logger.log(400, "Transmitter command SET_TITLE", null);
                if (stream != null) {
                    Logger.log(400, "Stream uuid", stream.getStreamId());
                    Logger.log(400, "Title", stream.getTitle());
                    signalling.createTitleUpdate(stream.getStreamId(), stream.getTitle()).writeTo(outStream);
                    stream.setTitleChanged(false);
                }
                break;
            case 9:
                Logger.log(400, "Transmitter command SET_DESCRIPTION", null);
                if (stream != null) {
                    Logger.log(400, "Stream uuid", stream.getStreamId());
                    Logger.log(400, "Description", stream.getDescription());
                    signalling.createDescriptionUpdate(stream.getStreamId(), stream.getDescription()).writeTo(outStream);
                    stream.setDescriptionChanged(false);
                }
                break;
            }

            Logger.log(800, "Writing message to queue", Integer.toString(outBuffer.count));
            sendQueue.write(outBuffer.buf, 0, outBuffer.count);
        } catch (PacketParseException e) {
            Logger.log(1000, "Transmitter exception", e.toString());
        } catch (IOException e) {
            Logger.log(1000, "Transmitter exception", e.toString());
        }
    }

    private int sendFile(String fileName) {
        FileConnection fc = null;
        DataInputStream dataStream = null;
        int len = 0;

        try {
            fc = (FileConnection) Connector.open(fileName);
            int flen = (int) fc.fileSize();
            byte buf[] = new byte[flen];

            dataStream = fc.openDataInputStream();
            dataStream.readFully(buf);

            len = sendBuffer(buf, flen);
        } catch (IOException e) {
            Logger.log(1000, "Send file " + fileName + " exception", e.toString());
        } finally {
            if (dataStream != null) {
                try {
                    dataStream.close();
                } catch (IOException e1) {
                    // do nothing
                }
            }
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException e2) {
                    // do nothing
                }
            }
        }

        return len;
    }

    private int sendBuffer(byte[] buf, int buf_len) {
        try {
            Logger.log(900, "sendBuffer buf=" + Integer.toString(buf.length), Integer.toString(buf_len));

            packBuffer.reset();

            Logger.log(400, "sender: generate packet", null);
            packStream(buf, buf_len, packDataStream);

            Logger.log(400, "sender: send packets, length = " + packBuffer.count, null);
            if (packBuffer.count > 0) {
                sendQueue.write(packBuffer.buf, 0, packBuffer.count);
            }
            Logger.log(400, "sender: packets sent", null);

            return buf_len;
        } catch (Exception e) {
            Logger.log(1000, "!!! sender:send buffer", e.toString());
            return 0;
        }
    }

    private static int findPacket(PacketSlot[] packets, int index, int pkType, int len) {
        for (int i = index; i < len; i++) {
            if (packets[i].type == pkType) {
                return i;
            }
        }
        return -1;
    }

    private void packStream(byte[] buf, int len, DataOutputStream out) throws IOException {
        parser = new ChunkParser(0, 10);
        Logger.log(400, "packStream: init parser", null);

        if (!parser.feed(buf, len)) {
            return;
        }

        int index = 0;
        long t = System.currentTimeMillis();
        long tPack = 0;
        long tWrite = 0;
        long tFindPacket = 0;
        int pcnt = parser.parse(packets);
        Logger.log(400, "packStream: parse chunk: " + (System.currentTimeMillis() - t) + " ms; pck_cnt=" + pcnt, null);

        t = System.currentTimeMillis();
        // packet type 5 is audio, type 0 is video
        int nextAudioIdx = findPacket(packets, 0, 5, pcnt);
        int nextVideoIdx = findPacket(packets, 0, 0, pcnt);

        int videoPacketsNumber = 0;
        int audioPacketsNumber = 0;
        int videoFrameDuration = 100;
        for (int i = 0; i < pcnt; i++) {
            if (packets[i].type == 0) {
                videoPacketsNumber++;
            } else if (packets[i].type == 5) {
                audioPacketsNumber += packets[i].count;
            }
        }
        if (videoPacketsNumber != 0) {
            videoFrameDuration = (audioPacketsNumber * 20) / videoPacketsNumber;
        }
        Logger.log(400, "audio packets number", Integer.toString(audioPacketsNumber));
        Logger.log(400, "video packets number", Integer.toString(videoPacketsNumber));
        Logger.log(400, "video packet duration", Integer.toString(videoFrameDuration));
        if (ActiveSessions.getCurrent() != null && videoFrameDuration != 0) {
            ActiveSessions.getCurrent().setFramesPerSecond(1000 / videoFrameDuration);
        }

        if (pcnt > 0) {
            while(true) {
                if (5 == packets[index].type) {
                    long t3 = System.currentTimeMillis();
                    mediaProtocol.writeFrame(mediaPacket, buf, packets[index].offset, packets[index].length, audioTime, packets[index].type);
                    tPack += (System.currentTimeMillis() - t3);
                    t3 = System.currentTimeMillis();
                    mediaPacket.writeTo(out);
                    tWrite += (System.currentTimeMillis() - t3);
                    audioTime += 20 * packets[index].count;
                    t3 = System.currentTimeMillis();
                    nextAudioIdx = findPacket(packets, index + 1, 5, pcnt);
                    tFindPacket += (System.currentTimeMillis() - t3);
                } else {
                    long t3 = System.currentTimeMillis();
                    mediaProtocol.writeFrame(mediaPacket, buf, packets[index].offset, packets[index].length, videoTime, packets[index].type);
                    tPack += (System.currentTimeMillis() - t3);
                    t3 = System.currentTimeMillis();
                    mediaPacket.writeTo(out);
                    tWrite += (System.currentTimeMillis() - t3);
                    videoTime += videoFrameDuration;
                    t3 = System.currentTimeMillis();
                    nextVideoIdx = findPacket(packets, index + 1, 0, pcnt);
                    tFindPacket += (System.currentTimeMillis() - t3);
                }
                // Once one kind runs out, the other is sent to its end.
                if ((audioTime + 20 > videoTime && nextVideoIdx >= 0) || nextAudioIdx < 0) {
                    index = nextVideoIdx;
                } else {
                    index = nextAudioIdx;
                }
                if (index < 0) {
                    break;
                }
            }
        }
        Logger.log(400, "packStream: pack media packets " + (System.currentTimeMillis() - t) + " ms" + ", tPack=" + tPack + ", tFindPacket=" + tFindPacket + ", tWrite=" + tWrite, null);
    }
}
