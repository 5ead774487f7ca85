/*
 * Stand-in for the streaming server, which can't be had: a small working replacement written from
 * what the MIDlet sends and what its CommonPacketHandler expects back. It registers users, hands
 * out activation codes and device ids, opens and ends streams, writes each stream's media to raw
 * H.263 and AMR files and the client's log entries to a log file, all under the folder given at
 * start, and keeps its users, codes, devices and streams in memory. A line "comment AUTHOR TEXT"
 * on standard input is sent to the connected clients as a viewer's comment.
 *
 * java -cp target/classes stubserver.StreamingServer FOLDER [NEWER_VERSION UPDATE_URL]
 */
package stubserver;

import com.obnetra.common.Envelope;
import com.obnetra.common.PacketParser;
import com.obnetra.common.protocols.networking.BinaryElement;
import com.obnetra.common.protocols.networking.Element;
import com.obnetra.common.protocols.networking.IntElement;
import com.obnetra.common.protocols.networking.Packet;
import com.obnetra.common.protocols.networking.PairElement;
import com.obnetra.common.protocols.networking.StringElement;
import com.obnetra.common.protocols.networking.UuidElement;
import com.obnetra.common.utils.GrowableByteBuffer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StreamingServer {
    public static final int PORT = 11528;

    private final File folder;
    private final String newerVersion;
    private final String updateUrl;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String[]> users = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private final Map<String, Stream> streams = new HashMap<>();
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private ServerSocket server;

    /** One stream: its owner, privacy, title and description, and whether it has ended. */
    public static final class Stream {
        public final String id;
        public final String user;
        public final Map<String, String> details = new HashMap<>();
        public boolean ended;

        Stream(String id, String user) {
            this.id = id;
            this.user = user;
        }
    }

    public StreamingServer(File folder, String newerVersion, String updateUrl) {
        this.folder = folder;
        this.newerVersion = newerVersion;
        this.updateUrl = updateUrl;
        folder.mkdirs();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1 && args.length != 3) {
            System.err.println("usage: StreamingServer FOLDER [NEWER_VERSION UPDATE_URL]");
            System.exit(2);
        }
        StreamingServer server = new StreamingServer(new File(args[0]),
                args.length == 3 ? args[1] : null, args.length == 3 ? args[2] : null);
        server.start(PORT);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split(" ", 3);
            if (words.length == 3 && words[0].equals("comment")) {
                server.comment(words[1], words[2]);
            } else if (!line.trim().isEmpty()) {
                System.out.println("unknown command; type: comment AUTHOR TEXT");
            }
        }
    }

    public void start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        log("listening on port " + port + ", files under " + folder);
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Client client = new Client(server.accept());
                    clients.add(client);
                    new Thread(client).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.start();
    }

    public void close() throws IOException {
        server.close();
        for (Client client : clients) {
            client.socket.close();
        }
    }

    /** Sends a viewer's comment to every connected client. */
    public void comment(String author, String text) {
        for (Client client : clients) {
            client.send(new Packet(5, 9, 0, new Element[] {
                    new UuidElement(17, client.stream != null ? hex(client.stream.id) : new byte[16]),
                    new PairElement(6, "command", "comment"),
                    new PairElement(6, "author", author),
                    new PairElement(6, "text", text)}));
        }
        log("comment from " + author + " sent to " + clients.size() + " client(s)");
    }

    public synchronized Stream getStream(String id) {
        return streams.get(id);
    }

    public File getFolder() {
        return folder;
    }

    private static void log(String line) {
        System.out.println("[server] " + line);
    }

    private String newId(int bytes) {
        byte[] id = new byte[bytes];
        random.nextBytes(id);
        StringBuilder text = new StringBuilder();
        for (byte b : id) {
            text.append(String.format("%02x", b & 0xff));
        }
        return text.toString();
    }

    private static byte[] hex(String text) {
        byte[] data = new byte[text.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    /** True when version a is later than b, comparing dot-separated numbers. */
    private static boolean isNewer(String a, String b) {
        String[] x = a.split("\\."), y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseNumber(x[i]) : 0, q = i < y.length ? parseNumber(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    private static int parseNumber(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String string(Packet packet, int tag) {
        for (Object o : packet.getElements()) {
            if (o instanceof StringElement && ((Element) o).getTag() == tag) {
                return ((StringElement) o).getValue();
            }
        }
        return null;
    }

    private static Map<String, String> pairs(Packet packet, int tag) {
        Map<String, String> map = new HashMap<>();
        for (Object o : packet.getElements()) {
            if (o instanceof PairElement && ((Element) o).getTag() == tag) {
                PairElement pair = (PairElement) o;
                map.put(((StringElement) pair.getFirst()).getValue(), ((StringElement) pair.getSecond()).getValue());
            }
        }
        return map;
    }

    /** The bytes of a binary element, which the element writes after its type, tag and length. */
    private static byte[] binary(BinaryElement element) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        element.writeTo(new DataOutputStream(bytes));
        byte[] all = bytes.toByteArray();
        int header = all[0] == (byte) 145 ? 7 : 5;
        byte[] data = new byte[all.length - header];
        System.arraycopy(all, header, data, 0, data.length);
        return data;
    }

    private static Packet answer(int opcode, Element... elements) {
        return new Packet(5, opcode, 0, elements);
    }

    private final class Client implements Runnable {
        private final Socket socket;
        private final DataOutputStream out;
        private String user;
        private Stream stream;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
            log("client connected");
        }

        public void run() {
            GrowableByteBuffer buffer = new GrowableByteBuffer();
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    byte[] header = new byte[12];
                    in.readFully(header);
                    buffer.write(header, 0, header.length);
                    Envelope envelope = PacketParser.parseResponse(buffer);
                    if (envelope.kind == Envelope.KIND_VALUE && envelope.value >= 0) {
                        byte[] rest = new byte[envelope.value];
                        in.readFully(rest);
                        buffer.write(rest, 0, rest.length);
                        envelope = PacketParser.parseResponse(buffer);
                    }
                    if (envelope.kind != Envelope.KIND_PACKET) {
                        throw new IOException("not a packet");
                    }
                    handle(envelope.packet);
                }
            } catch (IOException e) {
                log("client gone: " + e);
            } finally {
                clients.remove(this);
                try {
                    socket.close();
                } catch (IOException ignore) {
                }
            }
        }

        void send(Packet packet) {
            try {
                synchronized (out) {
                    packet.writeTo(out);
                    out.flush();
                }
            } catch (IOException e) {
                log("send failed: " + e);
            }
        }

        private void handle(Packet packet) throws IOException {
            log("packet " + packet);
            switch (packet.getAppProto()) {
                case 5:
                    signalling(packet);
                    break;
                case 6:
                    append(new File(folder, (user != null ? user : "client") + ".log"),
                            (string(packet, 0) + "\n").getBytes("UTF-8"), null);
                    break;
                case 7:
                    media(packet);
                    break;
                default:
                    break;
            }
        }

        private void signalling(Packet packet) {
            synchronized (StreamingServer.this) {
                switch (packet.getOpcode()) {
                    case 16:
                        register(packet, pairs(packet, 6));
                        break;
                    case 7: {
                        String owner = codes.get(string(packet, 2));
                        if (owner == null) {
                            send(answer(32769));
                            break;
                        }
                        user = owner;
                        String device = newId(8);
                        devices.put(device, owner);
                        log("device " + device + " given to " + owner);
                        send(answer(32768, new StringElement(0, device)));
                        break;
                    }
                    case 0: {
                        String owner = devices.get(string(packet, 0));
                        if (owner == null) {
                            send(answer(32769));
                            break;
                        }
                        user = owner;
                        if (newerVersion != null && isNewer(newerVersion, string(packet, 3))) {
                            send(answer(32768, new StringElement(3, newerVersion), new StringElement(5, updateUrl)));
                        } else {
                            send(answer(32768));
                        }
                        break;
                    }
                    case 2:
                        stream = new Stream(newId(16), user != null ? user : "client");
                        stream.details.putAll(pairs(packet, 20));
                        streams.put(stream.id, stream);
                        log("stream " + stream.id + " opened for " + stream.user + " " + stream.details);
                        send(answer(32768, new UuidElement(17, hex(stream.id))));
                        break;
                    case 3:
                        if (stream != null) {
                            stream.details.putAll(pairs(packet, 20));
                            stream.ended = true;
                            log("stream " + stream.id + " ended " + stream.details);
                        }
                        break;
                    case 9: {
                        Stream named = streams.get(packet.getElements().elementAt(0).toString());
                        if (named != null) {
                            named.details.putAll(pairs(packet, 6));
                            log("stream " + named.id + " details " + named.details);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }

        private void register(Packet packet, Map<String, String> form) {
            String login = form.get("login"), password = form.get("password");
            String[] account = users.get(login);
            String refusal = null;
            if ("register_new_user".equals(form.get("method"))) {
                if (login == null || login.isEmpty()) {
                    refusal = "Please choose a user name.";
                } else if (account != null) {
                    refusal = "The user name " + login + " is taken.";
                } else {
                    users.put(login, new String[] {password, form.get("phone_number")});
                }
            } else if (account == null || !account[0].equals(password)) {
                refusal = "Wrong user name or password.";
            }
            if (refusal != null) {
                log("registration of " + login + " refused: " + refusal);
                send(answer(32768, new PairElement(6, "result", "failure"), new PairElement(6, "message", refusal)));
                return;
            }
            String code = newId(8);
            codes.put(code, login);
            user = login;
            log("registration of " + login + " accepted");
            send(answer(32768, new PairElement(6, "result", "success"), new PairElement(6, "code", code)));
        }

        private void media(Packet packet) throws IOException {
            Vector elements = packet.getElements();
            if (stream == null || elements.size() < 2) {
                log("media without a stream dropped");
                return;
            }
            int type = packet.getOpcode() >> 8;
            byte[] frame = binary((BinaryElement) elements.elementAt(0));
            log("media type " + type + " time " + ((IntElement) elements.elementAt(1)).getValue() + " bytes " + frame.length);
            if (type == 0) {
                append(new File(folder, stream.id + ".h263"), frame, null);
            } else if (type == 5) {
                append(new File(folder, stream.id + ".amr"), frame, "#!AMR\n".getBytes("US-ASCII"));
            }
        }
    }

    private static void append(File file, byte[] data, byte[] header) throws IOException {
        boolean fresh = !file.exists();
        try (OutputStream os = new FileOutputStream(file, true)) {
            if (fresh && header != null) {
                os.write(header);
            }
            os.write(data);
        }
    }
}
