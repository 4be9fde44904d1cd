package callara.client.android.library.store.remote.core;

import callara.client.android.library.http.HttpProtocolFactory;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The host a store method calls; without it the main host. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ProtocolHost {
    HttpProtocolFactory.Host value();
}
