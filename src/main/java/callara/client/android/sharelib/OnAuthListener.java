package callara.client.android.sharelib;

/** Hears how signing in to a third-party platform (to share there later) ended. */
public interface OnAuthListener {

    void onComplete(String platform, String openId, long expireIn);

    void onFail(Throwable throwable);

    void onCancel();
}
