package callara.client.android.sharelib;

/**
 * Sharing to outside platforms; holds the callback a share reports its outcome to.
 */
public class ShareUtils {

    private ShareUtils() {
    }

    /** The outcome of a share to a platform (the platform's name). */
    public interface PlatformShareListener {
        void onComplete(String platform);

        void onError(String platform, Throwable error);

        void onCancel(String platform);
    }
}
