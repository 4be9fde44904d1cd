package cn.sharesdk.tencent.qzone;

/**
 * Stand-in for the sharing SDK's error "the QQ client is not installed" (the SDK is not rebuilt):
 * the app's share module reports a QQ or QZone share with it, as no QQ client is there.
 */
public class QQClientNotExistException extends Exception {

    public QQClientNotExistException() {
        super("QQ client not installed");
    }
}
