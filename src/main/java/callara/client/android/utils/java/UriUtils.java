package callara.client.android.utils.java;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

public class UriUtils {

    private UriUtils() {
    }

    /**
     * Parses a URI string; null or empty gives Uri.EMPTY.
     */
    public static Uri parseUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return Uri.EMPTY;
        }
        return Uri.parse(uri);
    }

    /**
     * The local file path behind a file or media content URI. Other URIs give their string form,
     * and null gives "".
     */
    public static String getFromMediaUri(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String path = cursor.getString(0);
                    if (!TextUtils.isEmpty(path)) {
                        return path;
                    }
                }
            } catch (Exception e) {
                // falls through to the URI string
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return uri.toString();
    }
}
