/*
 * Reads one framed packet per call from the stream: a 12-byte header is parsed first, an optional
 * body of the announced length follows, and the finished packet goes to one CommonPacketHandler
 * method chosen by its application protocol number. A shared GrowableByteBuffer accumulates header
 * and body bytes for PacketParser.
 */
package com.obnetra.nokia.networking;

import com.obnetra.common.CommonPacketHandler;
import com.obnetra.common.Envelope;
import com.obnetra.common.Logger;
import com.obnetra.common.PacketParser;
import com.obnetra.common.utils.GrowableByteBuffer;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Protocol-specific receiver that catches packets from a DataInputStream
 * and parses them to the right packet objects.
 */
public final class EdgeReceiver {
	private CommonPacketHandler handler;
	private byte[] header = new byte[12];
	private GrowableByteBuffer buffer = new GrowableByteBuffer();
	
	public EdgeReceiver(NokiaConnectionManager networking, CommonPacketHandler handler) {
		Logger.log(300, "NokiaEdgeReceiver constructed", null);
		this.handler = handler;
	}

	/**
	 * Returns true both after a handled packet and when fewer than 12 bytes are available, so
	 * callers can poll without blocking on the header; any I/O or protocol error returns false.
	 */
	public final boolean receivePacket(DataInputStream dis) {
		try {
			if (dis.available()>=header.length) {
				dis.read(header);
				Logger.log(300, "NokiaEdgeReceiver has received packet header", null);
				buffer.write(header, 0, header.length);
				Envelope env = PacketParser.parseResponse(buffer);
				// KIND_VALUE means the header announced a body of env.value bytes, which is read
				// in full and appended before parsing again; a negative length or an empty result
				// counts as a protocol error.
				if (env.kind==Envelope.KIND_VALUE) {
					if (env.value<0) {
						throw new IOException("Protocol error");
					}
					byte[] data = new byte[env.value];
					dis.readFully(data);
					buffer.write(data, 0, env.value);
					env = PacketParser.parseResponse(buffer);
				} else if (env.kind==Envelope.KIND_EMPTY) { 
					throw new IOException("Protocol error");
				}
				if (env.kind==Envelope.KIND_PACKET) {
					Logger.log(300, "NokiaEdgeReceiver received full packet",
							"protocol="+Integer.toString(env.packet.getAppProto()));
					// Protocol numbers 0 to 7 each map to one handler method; any other number is
					// treated as an error and makes the call return false.
					switch (env.packet.getAppProto()) {
						case 0:
							handler.handleCapabilities(env.packet);
							break;
						case 1:
							handler.handleAuth(env.packet);
							break;
						case 2:
							handler.handleSignalling(env.packet);
							break;
						case 3:
							handler.handleMrControl(env.packet);
							break;
						case 4:
							handler.handleMedia(env.packet);
							break;
						case 5:
							handler.handleMobileSignalling(env.packet);
							break;
						case 6:
							handler.handleMobileLogging(env.packet);
							break;
						case 7:
							handler.handleMobileMedia(env.packet);
							break;
						default:
							throw new IOException("Not supported packet received");
					}
				} else {
					throw new IOException("Protocol not parsed");
				}
			}
		} catch (IOException ioe) {
			return false;
		}
		return true;
	}
}
