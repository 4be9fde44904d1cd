package petstar.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The message socket: a loopback TCP port next to the HTTP one. The app logs in with a socket
 * login frame (id 81001, its token under "key"); from then on the server writes each thing the
 * user's trackers report as a frame: a position (LOCATION, a pet location) or an online change
 * (ONLINE_STATUS, {petId, onlineStatus}). A frame is the message id (int), the gzip and encrypted
 * flags (a byte each), the body's UTF-8 length (int) and the JSON body, as the app's
 * SocketMessageParser reads and writes it. On login the trackers' current positions come first.
 */
public class PushSocket {

    static final int LOGIN = 81001;
    public static final int LOCATION = 81030;
    public static final int ONLINE_STATUS = 81031;

    private final PetstarServer mServer;
    private final ServerSocket mServerSocket;
    private final List<Socket> mConnections = new ArrayList<>();

    PushSocket(PetstarServer server) throws IOException {
        mServer = server;
        mServerSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        }, "push-accept");
        accept.setDaemon(true);
        accept.start();
    }

    /** host:port the app connects to. */
    public String getAddress() {
        return "127.0.0.1:" + mServerSocket.getLocalPort();
    }

    void close() {
        try {
            mServerSocket.close();
        } catch (IOException e) {
            // closing anyway
        }
        synchronized (mConnections) {
            for (Socket socket : mConnections) {
                try {
                    socket.close();
                } catch (IOException e) {
                    // closing anyway
                }
            }
        }
    }

    private void accept() {
        while (!mServerSocket.isClosed()) {
            try {
                final Socket socket = mServerSocket.accept();
                synchronized (mConnections) {
                    mConnections.add(socket);
                }
                Thread connection = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            serve(socket);
                        } catch (IOException | InterruptedException | RuntimeException e) {
                            // the app left or the server stops
                        } finally {
                            synchronized (mConnections) {
                                mConnections.remove(socket);
                            }
                            try {
                                socket.close();
                            } catch (IOException e) {
                                // closing anyway
                            }
                        }
                    }
                }, "push-connection");
                connection.setDaemon(true);
                connection.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) throws IOException, InterruptedException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        int id = in.readInt();
        in.readByte();
        in.readByte();
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        long uid = id != LOGIN ? 0 : mServer.uidOfToken(
                JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().get("key").getAsString());
        if (uid == 0) {
            return;
        }
        Tracker tracker = HardwareApi.tracker(mServer);
        List<Long> petIds = new ArrayList<>();
        List<JsonObject> current = new ArrayList<>();
        long seq;
        synchronized (tracker) {
            for (JsonObject row : mServer.store.table("trackers").values()) {
                if (row.get("uid").getAsLong() == uid) {
                    long petId = row.get("id").getAsLong();
                    petIds.add(petId);
                    JsonObject point = tracker.lastPoint(petId);
                    if (point != null) {
                        current.add(HardwareApi.location(mServer, petId, point));
                    }
                }
            }
            seq = tracker.lastSeq();
        }
        for (JsonObject location : current) {
            write(out, LOCATION, location);
        }
        while (!socket.isClosed()) {
            for (JsonObject event : tracker.events(petIds, seq, 1000)) {
                seq = Math.max(seq, event.get("seq").getAsLong());
                long petId = event.get("petId").getAsLong();
                if ("location".equals(event.get("type").getAsString())) {
                    write(out, LOCATION, HardwareApi.location(mServer, petId, event));
                } else {
                    JsonObject status = new JsonObject();
                    status.addProperty("petId", petId);
                    status.add("onlineStatus", event.get("onlineStatus"));
                    write(out, ONLINE_STATUS, status);
                }
            }
        }
    }

    private static void write(DataOutputStream out, int id, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        out.writeInt(id);
        out.writeByte(0);
        out.writeByte(0);
        out.writeInt(bytes.length);
        out.write(bytes);
        out.flush();
    }
}
