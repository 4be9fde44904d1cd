/*
 * Shows one panel row per place whose parameters the Builder holds, and routes a tapped row's
 * parameters to the matching ThirdShareModule call. The Builder stores each place's parameters as
 * a string array in a slot indexed by its WebUrlConfig.SHARE_FROM_* value. The panel keeps the
 * places with a filled slot in a fixed display order and uses that list both to label rows and to
 * map a tapped row back to its place. Outcomes go to the builder's listener, and a failure also
 * shows a toast.
 */
package callara.client.android.petstar;

import android.app.Activity;
import android.support.v4.app.Fragment;

import cn.sharesdk.tencent.qzone.QQClientNotExistException;

import callara.client.android.library.WebUrlConfig;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.sharelib.ActionShareView;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The share panel: the places a thing can be shared to (those whose parameters the Builder was
 * given: friends in the app, Weibo, QQ, QZone, WeChat, WeChat Moments, Facebook). A tap shares
 * through the screen's ThirdShareModule and tells the builder's ThirdShareListener the place
 * (WebUrlConfig.SHARE_FROM_*) and whether it worked. In-app and Facebook sharing are not part of
 * this build, so they report failure like the third-party places do.
 */
public class ThirdSharePannel {

    /** Hears a share's outcome; position is the place, one of WebUrlConfig.SHARE_FROM_*. */
    public interface ThirdShareListener {
        /**
         * Gets the place's SHARE_FROM_* value, not the tapped row's index.
         */
        void onShareComplete(int position);

        void onShareError(int position);
    }

    /**
     * Kept rather than copied; share reads parameters and listener from it when a row is tapped.
     */
    private final Builder mBuilder;
    /**
     * Places in display order; row i of the panel is mPlaces.get(i).
     */
    private final List<Integer> mPlaces = new ArrayList<>();
    /**
     * Made on the first show and reused after that; release drops it, so a later show builds a new
     * one.
     */
    private ActionShareView mActionShareView;

    private ThirdSharePannel(Builder builder) {
        mBuilder = builder;
        // The display order does not depend on the order the setters were called. With only Weibo
        // and WeChat set, the rows are WeChat then Weibo.
        int[] order = {WebUrlConfig.SHARE_FROM_INSIDE, WebUrlConfig.SHARE_FROM_WECHAT, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS,
                WebUrlConfig.SHARE_FROM_QQ, WebUrlConfig.SHARE_FROM_QZONE, WebUrlConfig.SHARE_FROM_WEIBO, WebUrlConfig.SHARE_FROM_FACEBOOK};
        for (int place : order) {
            // Each SHARE_FROM_* value must lie within 0..SHARE_FROM_FACEBOOK, the size of the
            // Builder's array.
            if (builder.mParams[place] != null) {
                mPlaces.add(place);
            }
        }
    }

    public void show() {
        // Labels are built once, from the places fixed at build time.
        if (mActionShareView == null) {
            List<String> names = new ArrayList<>();
            for (int place : mPlaces) {
                names.add(mBuilder.mActivity.getString(placeName(place)));
            }
            mActionShareView = new ActionShareView(mBuilder.mActivity, mBuilder.mActivity.getString(R.string.third_share_panel_title),
                    names, new ActionShareView.OnItemClickListener() {
                @Override
                public void onItemClick(int index) {
                    // Turns the tapped row index into its place.
                    share(mPlaces.get(index));
                }
            });
        }
        mActionShareView.show();
    }

    public ActionShareView getActionShareView() {
        return mActionShareView;
    }

    /** Closes the panel for good. */
    public void release() {
        // Dismissed only while showing; the reference is dropped either way.
        if (mActionShareView != null && mActionShareView.isShowing()) {
            mActionShareView.dismiss();
        }
        mActionShareView = null;
    }

    private void share(final int place) {
        // The layout follows the setter, e.g. QQ gives [title, content, image, url] and WeChat
        // appends shareType as a fifth string.
        String[] p = mBuilder.mParams[place];
        ShareUtils.PlatformShareListener listener = new ShareUtils.PlatformShareListener() {
            @Override
            public void onComplete(String platform) {
                // The listener is optional; a null one means outcomes only show toasts.
                if (mBuilder.mListener != null) {
                    mBuilder.mListener.onShareComplete(place);
                }
            }

            @Override
            public void onError(String platform, Throwable error) {
                // Only QQClientNotExistException gets the QQ-specific message. Any other error,
                // including the null passed below, gets the generic one.
                ToastUtils.show(mBuilder.mActivity, error instanceof QQClientNotExistException
                        ? R.string.third_share_QQZone_QQClientNotExistException : R.string.third_share_not_possible);
                if (mBuilder.mListener != null) {
                    mBuilder.mListener.onShareError(place);
                }
            }

            // A cancel reaches nobody: it shows no toast and does not call the listener.
            @Override
            public void onCancel(String platform) {
            }
        };
        // Only a PetstarActivity host supplies a module; any other activity gets none.
        ThirdShareModule module = mBuilder.mActivity instanceof PetstarActivity
                ? ((PetstarActivity) mBuilder.mActivity).getThirdShareModule() : null;
        // These cases fail at once through the same onError path with a null error, so the user
        // sees the generic toast and the listener gets onShareError.
        if (module == null || place == WebUrlConfig.SHARE_FROM_INSIDE || place == WebUrlConfig.SHARE_FROM_FACEBOOK) {
            listener.onError(null, null);
        } else if (place == WebUrlConfig.SHARE_FROM_WEIBO) {
            // text, url, image
            module.shareToWeibo(p[0] + " " + p[1] + ThirdShareModule.getWeiBoName(), p[2], listener);
        } else if (place == WebUrlConfig.SHARE_FROM_QQ) {
            module.shareToQQ(p[0], p[1], p[2], p[3], true, listener);
        } else if (place == WebUrlConfig.SHARE_FROM_QZONE) {
            module.shareToQZone(p[0], p[1], p[2], p[3], true, listener);
        } else if (place == WebUrlConfig.SHARE_FROM_WECHAT) {
            // shareType comes back from the string setWechatParams stored with
            // String.valueOf(int), so it always parses.
            module.shareToWechat(p[0], p[1], p[2], p[3], Integer.parseInt(p[4]), listener);
        } else {
            // Only WeChat Moments reaches here, since every other place in the display order is
            // handled above.
            module.shareToWechatMoments(p[0], p[1], p[2], p[3], Integer.parseInt(p[4]), listener);
        }
    }

    /**
     * The default covers Facebook, the only place in the display order without its own case.
     */
    private static int placeName(int place) {
        switch (place) {
            case WebUrlConfig.SHARE_FROM_INSIDE:
                return R.string.third_share_dravidor;
            case WebUrlConfig.SHARE_FROM_WEIBO:
                return R.string.third_share_weibo;
            case WebUrlConfig.SHARE_FROM_QQ:
                return R.string.third_share_qq;
            case WebUrlConfig.SHARE_FROM_QZONE:
                return R.string.third_share_qzone;
            case WebUrlConfig.SHARE_FROM_WECHAT:
                return R.string.third_share_wechat;
            case WebUrlConfig.SHARE_FROM_WECHAT_MONENTS:
                return R.string.third_share_wechat_moments;
            default:
                return R.string.third_share_facebook;
        }
    }

    /** Takes each place's share parameters; a place without them is not offered. */
    public static class Builder {

        private final Activity mActivity;
        /**
         * One slot per place, sized to the largest SHARE_FROM_* value. Null means the place is not
         * offered, and calling a setter again replaces its slot.
         */
        private final String[][] mParams = new String[WebUrlConfig.SHARE_FROM_FACEBOOK + 1][];
        private ThirdShareListener mListener;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder(Fragment fragment) {
            // Uses the fragment's current activity, so the fragment must be attached.
            this(fragment.getActivity());
        }

        /** In-app share to friends: appLink opens the thing in the app. */
        public Builder setDravidorParams(String title, String content, String image, String webUrl, String appLink) {
            // Stored and offered as a row, but share always reports this place as failed.
            mParams[WebUrlConfig.SHARE_FROM_INSIDE] = new String[]{title, content, image, webUrl, appLink};
            return this;
        }

        public Builder setWeiboParams(String text, String url, String image) {
            mParams[WebUrlConfig.SHARE_FROM_WEIBO] = new String[]{text, url, image};
            return this;
        }

        public Builder setQQParams(String title, String content, String image, String url) {
            mParams[WebUrlConfig.SHARE_FROM_QQ] = new String[]{title, content, image, url};
            return this;
        }

        public Builder setQzoneParams(String title, String content, String image, String url) {
            mParams[WebUrlConfig.SHARE_FROM_QZONE] = new String[]{title, content, image, url};
            return this;
        }

        public Builder setWechatParams(String title, String content, String image, String url, int shareType) {
            // shareType is kept as a string to fit the array; share parses it back.
            mParams[WebUrlConfig.SHARE_FROM_WECHAT] = new String[]{title, content, image, url, String.valueOf(shareType)};
            return this;
        }

        public Builder setWechatMomentsParams(String title, String content, String image, String url, int shareType) {
            mParams[WebUrlConfig.SHARE_FROM_WECHAT_MONENTS] = new String[]{title, content, image, url, String.valueOf(shareType)};
            return this;
        }

        public Builder setFacebookParams(String text, String url, String image) {
            mParams[WebUrlConfig.SHARE_FROM_FACEBOOK] = new String[]{text, url, image};
            return this;
        }

        /** Read when a share ends, so a listener set after build still hears it. */
        public Builder setThirdShareCallBack(ThirdShareListener listener) {
            mListener = listener;
            return this;
        }

        public ThirdSharePannel build() {
            // The offered places are fixed here: a setter called after build changes the
            // parameters of places already offered but adds no rows.
            return new ThirdSharePannel(this);
        }
    }
}
