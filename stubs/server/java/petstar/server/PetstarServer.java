package petstar.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.DirectoryStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The backend replacement: a small HTTP server on the loopback address that serves the app's
 * stores. A call is POST /{host}/{protocol path}/{method} with the parameters as a JSON object and
 * the user's uid and token in headers; the answer is {"code", "msg", "data"}. Files (seeded and
 * uploaded) are served under /files/.
 *
 * Run alone: java petstar.server.PetstarServer [port] (0 picks a free port).
 */
public class PetstarServer {

    private final HttpServer mHttpServer;
    private final Map<String, Api> mApis = new HashMap<>();
    private final Map<String, Long> mTokens = new HashMap<>();
    private final Gson mGson = new Gson();
    public final Store store;
    public final Sms sms = new Sms();
    public final Path files;
    /** The message socket the trackers' reports are pushed over. */
    public final PushSocket push;

    private PetstarServer(int port, Path dataDir) throws IOException {
        mHttpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        files = Files.createTempDirectory("petstar-files");
        try (java.util.stream.Stream<Path> seeded = Files.list(dataDir.resolve("files"))) {
            for (Path file : (Iterable<Path>) seeded::iterator) {
                Files.copy(file, files.resolve(file.getFileName()));
            }
        }
        List<Path> seeds = new ArrayList<>();
        try (DirectoryStream<Path> found = Files.newDirectoryStream(dataDir, "seed*.json")) {
            for (Path seed : found) {
                seeds.add(seed);
            }
        }
        Collections.sort(seeds);
        store = new Store(seeds, getBaseUrl());
        push = new PushSocket(this);
        BusinessApi.register(this);
        AccountApi.register(this);
        UploadApi.register(this);
        // each area's endpoints
        ShareApi.register(this);
        PartyApi.register(this);
        NewsApi.register(this);
        UserApi.register(this);
        ServicesApi.register(this);
        MomentsApi.register(this);
        StatisticsApi.register(this);
        WalkApi.register(this);
        HardwareApi.register(this);
        VideoApi.register(this);
        PetApi.register(this);
        mHttpServer.createContext("/", this::serve);
        mHttpServer.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts a server on the port, with the data (seed*.json, files/) under stubs/server/data (or -Dpetstar.server.data). */
    public static PetstarServer start(int port) throws IOException {
        Path dataDir = Paths.get(System.getProperty("petstar.server.data", "stubs/server/data"));
        PetstarServer server = new PetstarServer(port, dataDir);
        server.mHttpServer.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        PetstarServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("[server] serving at " + server.getBaseUrl());
    }

    public void stop() {
        mHttpServer.stop(0);
        push.close();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mHttpServer.getAddress().getPort();
    }

    public String fileUrl(String name) {
        return getBaseUrl() + "/files/" + name;
    }

    /** Adds an endpoint, e.g. "business/getConfigure". */
    public void api(String name, Api api) {
        mApis.put(name, api);
    }

    public synchronized String newToken(long uid) {
        String token = java.util.UUID.randomUUID().toString();
        mTokens.put(token, uid);
        return token;
    }

    /** The uid signed in with the token, or 0. */
    synchronized long uidOfToken(String token) {
        Long known = token == null ? null : mTokens.get(token);
        return known == null ? 0 : known;
    }

    private synchronized long uidOf(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("token");
        String uid = exchange.getRequestHeaders().getFirst("uid");
        Long known = token == null ? null : mTokens.get(token);
        return known != null && uid != null && known == Long.parseLong(uid) ? known : 0;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(exchange, path.substring("/files/".length()));
                return;
            }
            // /{host}/{protocol path}/{method}
            String[] parts = path.split("/");
            Api api = parts.length == 4 ? mApis.get(parts[2] + "/" + parts[3]) : null;
            JsonObject answer = new JsonObject();
            if (api == null) {
                answer.addProperty("code", ApiError.NOT_FOUND);
                answer.addProperty("msg", "No such call: " + path);
            } else {
                try {
                    String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                    JsonObject params = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
                    Object data = api.handle(new Call(params, uidOf(exchange)));
                    answer.addProperty("code", 0);
                    answer.addProperty("msg", "ok");
                    answer.add("data", data instanceof JsonElement ? (JsonElement) data : mGson.toJsonTree(data));
                } catch (ApiError e) {
                    answer.addProperty("code", e.code);
                    answer.addProperty("msg", e.getMessage());
                }
            }
            send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        Path file = files.resolve(name).normalize();
        if (!file.startsWith(files) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String type = Files.probeContentType(file);
        send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
