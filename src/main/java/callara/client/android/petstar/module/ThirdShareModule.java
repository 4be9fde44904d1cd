package callara.client.android.petstar.module;

import cn.sharesdk.tencent.qzone.QQClientNotExistException;

import callara.client.android.exception.ClientException;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.sharelib.OnAuthListener;
import callara.client.android.sharelib.ShareUtils;

/**
 * Sharing to third-party platforms (WeChat, WeChat Moments, QQ, QZone, Weibo) and signing in to
 * them. The platforms' sharing SDKs are not part of this build, so no platform client or token is
 * ever there: the checks answer false, and every sign-in and share is reported back as not
 * possible (QQ and QZone with QQClientNotExistException, the others with a ClientException).
 */
public class ThirdShareModule extends PetstarModule {

    public static final String PLATFORM_WECHAT = "Wechat";
    public static final String PLATFORM_WECHAT_MOMENTS = "WechatMoments";
    public static final String PLATFORM_QQ = "QQ";
    public static final String PLATFORM_QZONE = "QZone";
    public static final String PLATFORM_WEIBO = "SinaWeibo";

    /** The app logo shared as the picture when a share has none. */
    public static final String LOGO_IMAGE_PATH = "file:///android_asset/share_logo.png";
    /** The app logo shared to Weibo when a share has no picture. */
    public static final String LOGO_IMAGE_PATH_WEIBO = "file:///android_asset/share_logo_weibo.png";

    public ThirdShareModule(PetstarActivity activity) {
        super(activity);
    }

    /** The app's name as it ends a Weibo text. */
    public static String getWeiBoName() {
        return PetStringUtil.getString(R.string.third_share_weibo_name);
    }

    public boolean checkWechatClientValid() {
        return false;
    }

    public boolean checkWechatToken() {
        return false;
    }

    public boolean checkWeiboToken() {
        return false;
    }

    public boolean checkQZoneToken() {
        return false;
    }

    public boolean checkQQToken() {
        return false;
    }

    public void wechatAuth(OnAuthListener listener) {
        listener.onFail(notPossible());
    }

    public void weiboAuth(OnAuthListener listener) {
        listener.onFail(notPossible());
    }

    public void qZoneAuth(OnAuthListener listener) {
        listener.onFail(new QQClientNotExistException());
    }

    public void shareToWechat(String title, String text, String image, String url, int shareType,
                              ShareUtils.PlatformShareListener listener) {
        listener.onError(PLATFORM_WECHAT, notPossible());
    }

    public void shareToWechatMoments(String title, String text, String image, String url, int shareType,
                                     ShareUtils.PlatformShareListener listener) {
        listener.onError(PLATFORM_WECHAT_MOMENTS, notPossible());
    }

    public void shareToQQ(String title, String text, String image, String url, boolean isWebPage,
                          ShareUtils.PlatformShareListener listener) {
        listener.onError(PLATFORM_QQ, new QQClientNotExistException());
    }

    public void shareToQZone(String title, String text, String image, String url, boolean isWebPage,
                             ShareUtils.PlatformShareListener listener) {
        listener.onError(PLATFORM_QZONE, new QQClientNotExistException());
    }

    public void shareToWeibo(String text, String image, ShareUtils.PlatformShareListener listener) {
        listener.onError(PLATFORM_WEIBO, notPossible());
    }

    private static ClientException notPossible() {
        return new ClientException(PetStringUtil.getString(R.string.third_share_not_possible));
    }
}
