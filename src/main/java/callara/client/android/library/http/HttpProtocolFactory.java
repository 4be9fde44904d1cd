package callara.client.android.library.http;

import callara.client.android.library.http.protocol.HttpProtocol;

import java.util.HashMap;
import java.util.Map;

/**
 * The server's hosts and their one base address: the setting petstar.server (a system property),
 * else http://127.0.0.1:8765. Tests and the start point it at the server they started.
 */
public class HttpProtocolFactory {

    public enum Host {
        Main, Moments
    }

    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8765";
    private static volatile String sBaseUrl;
    private static final Map<Class<? extends HttpProtocol>, HttpProtocol> sProtocols = new HashMap<>();

    public static void setBaseUrl(String baseUrl) {
        sBaseUrl = baseUrl;
    }

    public static String getBaseUrl() {
        String baseUrl = sBaseUrl;
        if (baseUrl == null) {
            baseUrl = System.getProperty("petstar.server", DEFAULT_BASE_URL);
        }
        return baseUrl;
    }

    /** The address of a host: the base address and the host's own folder. */
    public static String getHostUrl(Host host) {
        return getBaseUrl() + "/" + host.name().toLowerCase();
    }

    public static synchronized HttpProtocol getProtocol(Class<? extends HttpProtocol> clazz) {
        HttpProtocol protocol = sProtocols.get(clazz);
        if (protocol == null) {
            try {
                protocol = clazz.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException(clazz.getName(), e);
            }
            sProtocols.put(clazz, protocol);
        }
        return protocol;
    }
}
