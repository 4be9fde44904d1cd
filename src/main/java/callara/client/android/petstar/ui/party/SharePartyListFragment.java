package callara.client.android.petstar.ui.party;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;

/**
 * A page of the parties screen: all parties, or the feed of the parties the user follows. The
 * plainest form of the page: it shows which list it is.
 */
public class SharePartyListFragment extends PetstarFragment {

    private static final int TYPE_ALL = 0;
    private static final int TYPE_FEED = 1;

    public static SharePartyListFragment newAllPartiesInstance() {
        return newInstance(TYPE_ALL, false);
    }

    /** @param isToFeed whether the screen was opened to show the feed */
    public static SharePartyListFragment newFeedPartiesInstance(boolean isToFeed) {
        return newInstance(TYPE_FEED, isToFeed);
    }

    private static SharePartyListFragment newInstance(int type, boolean isToFeed) {
        SharePartyListFragment fragment = new SharePartyListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putBoolean("toFeed", isToFeed);
        fragment.setArguments(bundle);
        return fragment;
    }

    private ScrollView mScrollView;

    @Override
    protected View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mScrollView = new ScrollView(inflater.getContext());
        TextView textView = new TextView(inflater.getContext());
        int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(getArguments().getInt("type") == TYPE_FEED ? R.string.party_list_feed : R.string.party_list_all);
        mScrollView.addView(textView);
        return mScrollView;
    }

    /** Loads the page's list when it is first shown; the plain page has nothing to load. */
    public void initData() {
    }

    public void gotoListTop() {
        if (mScrollView != null) {
            mScrollView.scrollTo(0, 0);
        }
    }
}
