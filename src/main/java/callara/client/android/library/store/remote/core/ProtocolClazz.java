package callara.client.android.library.store.remote.core;

import callara.client.android.library.http.protocol.HttpProtocol;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The protocol of a store method: its path on the host and the shape of its answer. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ProtocolClazz {
    Class<? extends HttpProtocol> value();
}
