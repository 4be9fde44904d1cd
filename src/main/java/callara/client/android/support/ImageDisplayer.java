package callara.client.android.support;

import android.text.TextUtils;

/**
 * Builds the URL of one size variant of a server image. The variant is asked for with a query
 * suffix that a server without resizing simply ignores. A null or empty URL, and any URL that is
 * not http(s) (local files, resources), is returned as given.
 */
public class ImageDisplayer {

    private ImageDisplayer() {
    }

    private static String withSuffix(String url, String suffix) {
        if (TextUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + suffix;
    }

    /** Full size, WebP. */
    public static String getWebPPicUrl(String url) {
        return withSuffix(url, "format=webp");
    }

    public static String getWebPWh640PicUrl(String url) {
        return withSuffix(url, "w=640&h=640&format=webp");
    }

    public static String getWebP480PicUrl(String url) {
        return withSuffix(url, "w=480&format=webp");
    }

    public static String getWebP320PicUrl(String url) {
        return withSuffix(url, "w=320&format=webp");
    }

    public static String getWebP160PicUrl(String url) {
        return withSuffix(url, "w=160&format=webp");
    }

    public static String getWebPWh160PicUrl(String url) {
        return withSuffix(url, "w=160&h=160&format=webp");
    }

    /** 60 px square thumbnail. */
    public static String getS60PicUrl(String url) {
        return withSuffix(url, "s=60");
    }

    /** 150 px square thumbnail. */
    public static String getS150PicUrl(String url) {
        return withSuffix(url, "s=150");
    }

    /** 300 px square thumbnail. */
    public static String getSS300PicUrl(String url) {
        return withSuffix(url, "s=300");
    }
}
