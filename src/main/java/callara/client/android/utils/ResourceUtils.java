package callara.client.android.utils;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * Tells the kind of a resource address from its scheme.
 */
public class ResourceUtils {

    private ResourceUtils() {
    }

    /** Whether the address is an http or https URL. */
    public static boolean isHttpScheme(String uri) {
        if (uri == null) {
            return false;
        }
        String lower = uri.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /** Whether the URI names a local file. */
    public static boolean isFileScheme(Uri uri) {
        return uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme());
    }
}
