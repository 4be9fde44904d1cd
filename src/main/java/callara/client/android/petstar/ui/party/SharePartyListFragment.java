/*
 * Shows a list of parties in a RecyclerView built in code, filled once by a single PartyController
 * request whose feed flag comes from the "type" argument. The request starts from onSafeCheckData
 * through initData and is guarded by mLoaded and mController, so at most one runs at a time and
 * none follows a success. Each row shows the icon, title and content and opens the party's detail
 * screen with its id and bean.
 */
package callara.client.android.petstar.ui.party;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PartyBean;
import callara.client.android.library.controller.PartyController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;

import java.util.List;

/**
 * A page of the parties screen: all parties, or the feed of the parties the user took part in.
 * A row opens the party.
 */
public class SharePartyListFragment extends PetstarFragment {

    /**
     * Stored under "type"; only TYPE_FEED is tested, so any other value asks for all parties.
     */
    private static final int TYPE_ALL = 0;
    private static final int TYPE_FEED = 1;

    public static SharePartyListFragment newAllPartiesInstance() {
        return newInstance(TYPE_ALL, false);
    }

    /** @param isToFeed whether the screen was opened to show the feed */
    public static SharePartyListFragment newFeedPartiesInstance(boolean isToFeed) {
        return newInstance(TYPE_FEED, isToFeed);
    }

    /**
     * Both values go into the arguments, so they survive the fragment being recreated.
     */
    private static SharePartyListFragment newInstance(int type, boolean isToFeed) {
        SharePartyListFragment fragment = new SharePartyListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putBoolean("toFeed", isToFeed);
        fragment.setArguments(bundle);
        return fragment;
    }

    private RecyclerView mRecyclerView;
    private PartiesAdapter mAdapter;
    private Controller mController;
    /**
     * True after the first successful result; a failure leaves it false so the next check tries
     * again.
     */
    private boolean mLoaded;

    @Override
    protected View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is the whole view, with no layout file.
        mRecyclerView = new RecyclerView(inflater.getContext());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        mAdapter = new PartiesAdapter();
        mRecyclerView.setAdapter(mAdapter);
        return mRecyclerView;
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        initData();
    }

    /** Loads the page's list when it is first shown. */
    public void initData() {
        // No adapter means no view yet; a finished load or a request in flight also stops a second
        // request.
        if (mAdapter == null || mLoaded || mController != null) {
            return;
        }
        // The request is registered with the fragment; the flag is true only for the feed page.
        mController = registController(PartyController.getInstance().getPartyList(getLoginAccount(),
                getArguments().getInt("type") == TYPE_FEED, new Listener<List<PartyBean>>() {
                    @Override
                    public void onNext(Controller controller, List<PartyBean> result) {
                        mLoaded = true;
                        mAdapter.setData(result);
                    }

                    @Override
                    public void onError(Controller controller, ClientException exception) {
                        // Clears the pending request so a later check can retry, with mLoaded
                        // still false.
                        mController = null;
                        ToastUtils.show(getContext(), exception.getDetail());
                    }

                    @Override
                    public void onComplete(Controller controller) {
                        // Also cleared after a success, when mLoaded then blocks further loads.
                        mController = null;
                    }
                }));
    }

    public void gotoListTop() {
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // Releases the adapter together with the fragment.
        releaseCommonAdapter(mAdapter);
    }

    private class PartiesAdapter extends CommonRcvAdapter<PartyBean> {

        PartiesAdapter() {
            super(null);
        }

        @Override
        public AdapterItem<PartyBean> onCreateItem(int itemViewType) {
            return new AdapterItem<PartyBean>() {
                private FrescoImageView mIconView;
                private TextView mTitleView;
                private TextView mContentView;

                @Override
                public int getLayoutResId() {
                    return R.layout.party_list_item;
                }

                @Override
                public void onBindViews(View root) {
                    mIconView = root.findViewById(R.id.icon);
                    mTitleView = root.findViewById(R.id.title);
                    mContentView = root.findViewById(R.id.content);
                }

                @Override
                public void onUpdateViews(PartyBean model, int position) {
                    super.onUpdateViews(model, position);
                    mIconView.setImageURI(model.icon);
                    mTitleView.setText(model.title);
                    mContentView.setText(model.content);
                }

                @Override
                public void onClickItem(PartyBean model, int position) {
                    // Passes both the id and the bean, so the detail screen has the party at hand.
                    SharePartyDetailAcivity.launch(getActivity(), model.id, model);
                }
            };
        }
    }
}
