package callara.client.android.petstar.ui.party.adapteritem;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import callara.client.android.library.bean.PartyBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

/**
 * The head of a party's share list: the party's picture, title and description (its own small
 * web view, as the description may be rich text), and the two orders of its shares, newest and
 * most liked. The host says which party (getPartyBean) and switches the order; a switch it
 * refuses (false) leaves the tabs as they were.
 */
public abstract class PartyDetailItem extends WithLoadingViewHeadItem {

    /** The description's web view; the host destroys it with onDestroy when its screen goes. */
    public static class PartyWebView extends WebView {

        public PartyWebView(Context context) {
            super(context);
        }

        public PartyWebView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void onDestroy() {
            stopLoading();
            destroy();
        }
    }

    private FrescoImageView mIconView;
    private TextView mTitleView;
    private PartyWebView mWebView;
    private TextView mOrderByTimeView;
    private TextView mOrderByLikeView;
    private String mShownContent;

    public PartyDetailItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.party_detail_head;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mIconView = (FrescoImageView) root.findViewById(R.id.party_icon);
        mTitleView = (TextView) root.findViewById(R.id.party_title);
        mWebView = (PartyWebView) root.findViewById(R.id.party_content);
        mOrderByTimeView = (TextView) root.findViewById(R.id.party_order_time);
        mOrderByLikeView = (TextView) root.findViewById(R.id.party_order_like);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        mOrderByTimeView.setSelected(true);
        mOrderByTimeView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                clickNewSharesButton();
            }
        });
        mOrderByLikeView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (onClickOrderByLikeNum()) {
                    mOrderByTimeView.setSelected(false);
                    mOrderByLikeView.setSelected(true);
                }
            }
        });
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        getView();
        PartyBean party = getPartyBean();
        if (party == null) {
            return;
        }
        setLoading(false);
        mIconView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(party.icon)));
        mTitleView.setText(party.title);
        String content = party.content != null ? party.content : "";
        if (!TextUtils.equals(content, mShownContent)) {
            mShownContent = content;
            mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
    }

    /** Switches to the newest shares, as a tap on that tab does. */
    public void clickNewSharesButton() {
        if (onClickOrderByTime()) {
            mOrderByTimeView.setSelected(true);
            mOrderByLikeView.setSelected(false);
        }
    }

    public PartyWebView getWebView() {
        return mWebView;
    }

    public abstract PartyBean getPartyBean();

    /** Newest first; true when the order was switched. */
    public abstract boolean onClickOrderByTime();

    /** Most liked first; true when the order was switched. */
    public abstract boolean onClickOrderByLikeNum();
}
