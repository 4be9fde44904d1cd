/*
 * Turns store interfaces into working HTTP clients. getStore builds one cached dynamic proxy per
 * interface, and each call flows through call: the URL is built from the method's annotations, the
 * ProtocolParam arguments are gathered into a JSON object, post sends it, and the protocol parses
 * the answer. post signs each request with the account's uid and token and registers its
 * connection under the call's tag in mRunning, which cancel(tag) empties and disconnects.
 */
package callara.client.android.library.store.remote.core;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import de.greenrobot.common.io.FileUtils;
import de.greenrobot.common.io.IoUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.protocol.HttpProtocol;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands out the account's HTTP stores: a proxy over each annotated store interface. A call posts
 * its parameters as a JSON object to host/path/method, signed with the account's uid and token,
 * and turns the answer's data into the method's return type.
 */
public class HttpStoreManager {

    /**
     * In milliseconds, applied separately to connecting and to reading, so a whole call can last
     * longer than 15 seconds.
     */
    private static final int TIMEOUT = 15000;

    private final Account mAccount;
    private final Gson mGson = new Gson();
    private final Map<Class<?>, Object> mStores = new HashMap<>();
    /**
     * Open connections per tag, as a list because several calls may share one tag; guarded by
     * locking on the map itself, apart from getStore's lock on mStores.
     */
    private final Map<String, List<HttpURLConnection>> mRunning = new HashMap<>();

    public HttpStoreManager(Account account) {
        mAccount = account;
    }

    /**
     * Returns the cached proxy for the interface or creates it; the unchecked cast holds because
     * the proxy implements exactly storeClass.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T getStore(Class<T> storeClass) {
        Object store = mStores.get(storeClass);
        if (store == null) {
            store = Proxy.newProxyInstance(storeClass.getClassLoader(), new Class<?>[]{storeClass}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    // Object's own methods, such as toString or hashCode, run on the handler
                    // instead of becoming HTTP requests.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    return call(method, args);
                }
            });
            mStores.put(storeClass, store);
        }
        return (T) store;
    }

    /** Breaks off the calls running under the tag. */
    public void cancel(String tag) {
        // The list is taken out under the lock and disconnected outside it; a post that finishes
        // later finds no list for its tag, so its own untracking does nothing.
        List<HttpURLConnection> connections;
        synchronized (mRunning) {
            connections = mRunning.remove(tag);
        }
        if (connections != null) {
            for (HttpURLConnection connection : connections) {
                connection.disconnect();
            }
        }
    }

    private Object call(Method method, Object[] args) throws ClientException {
        ProtocolHost host = method.getAnnotation(ProtocolHost.class);
        ProtocolClazz clazz = method.getAnnotation(ProtocolClazz.class);
        ProtocolMethod name = method.getAnnotation(ProtocolMethod.class);
        HttpProtocol protocol = HttpProtocolFactory.getProtocol(clazz.value());
        String url = HttpProtocolFactory.getHostUrl(host == null ? HttpProtocolFactory.Host.Main : host.value())
                + "/" + protocol.getPath() + "/" + (name == null ? method.getName() : name.value());

        String tag = null;
        JsonObject params = new JsonObject();
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof ProtocolTag) {
                    tag = (String) args[i];
                } else if (annotation instanceof ProtocolParam) {
                    ProtocolParam param = (ProtocolParam) annotation;
                    Object value = args[i];
                    // A filtered 0, 0.0, null or empty string leaves no key at all; addShare with
                    // partyId 0 sends no partyId.
                    if (param.autoFilter() && isEmpty(value)) {
                        continue;
                    }
                    // NO_WRAP keeps the Base64 text on one line inside the JSON string.
                    if (value instanceof File) {
                        value = Base64.encodeToString(readFile((File) value), Base64.NO_WRAP);
                    }
                    params.add(param.name(), mGson.toJsonTree(value));
                }
            }
        }
        String answer = post(url, tag, mGson.toJson(params));
        Type type = method.getGenericReturnType();
        Object result = protocol.parseAnswer(answer, type);
        // A proxy that returns null for a primitive return type throws NullPointerException, so a
        // missing boolean answer becomes false.
        if (result == null && type == boolean.class) {
            return false;
        }
        return result;
    }

    /**
     * Booleans and collections never count as empty here, so false or an empty list passes
     * autoFilter.
     */
    private static boolean isEmpty(Object value) {
        return value == null || (value instanceof Number && ((Number) value).doubleValue() == 0)
                || (value instanceof CharSequence && ((CharSequence) value).length() == 0);
    }

    private static byte[] readFile(File file) throws ClientException {
        try {
            return FileUtils.readBytes(file);
        } catch (IOException e) {
            throw new ClientException(e.getMessage());
        }
    }

    private String post(String url, String tag, String body) throws HttpException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Registering before any I/O lets cancel(tag) disconnect the call while it connects,
            // writes or waits for the answer.
            track(tag, connection, true);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("uid", String.valueOf(mAccount.getUid()));
            connection.setRequestProperty("token", mAccount.getToken() == null ? "" : mAccount.getToken());
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            int status = connection.getResponseCode();
            // For status 400 and above the error stream is read, so an error body still reaches
            // parseAnswer; only a missing error body ends in HttpException with that status.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                throw new HttpException(status, "HTTP " + status);
            }
            return new String(IoUtils.readAllBytesAndClose(in), "UTF-8");
        } catch (IOException e) {
            // Any IOException, timeouts included, becomes HttpException with status -1 and the
            // exception's message.
            throw new HttpException(-1, e.getMessage());
        } finally {
            if (connection != null) {
                track(tag, connection, false);
                connection.disconnect();
            }
        }
    }

    private void track(String tag, HttpURLConnection connection, boolean add) {
        // A call without a tag is neither tracked nor cancellable.
        if (tag == null) {
            return;
        }
        synchronized (mRunning) {
            List<HttpURLConnection> connections = mRunning.get(tag);
            if (add) {
                if (connections == null) {
                    connections = new ArrayList<>();
                    mRunning.put(tag, connections);
                }
                connections.add(connection);
            } else if (connections != null) {
                connections.remove(connection);
                // Removing empty lists keeps tags with no running calls out of the map.
                if (connections.isEmpty()) {
                    mRunning.remove(tag);
                }
            }
        }
    }
}
