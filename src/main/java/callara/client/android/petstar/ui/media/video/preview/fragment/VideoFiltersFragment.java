/*
 * Builds one FilterModel per index from two parallel arrays of names and colours, shows them in a
 * horizontal list, and keeps mChosenFilter as the selected one. choose is the only place that
 * changes the selection: it refreshes the list so the selected row is marked, then tells the
 * listener. To hear the initial choice, the listener must be set before the view is created,
 * because that choice fires from onSafeViewCreated.
 */
package callara.client.android.petstar.ui.media.video.preview.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.preview.model.FilterModel;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's filters in a row. Once set up it reports the first (the original look) as chosen
 * with isInit true; a tap on another reports it with isInit false.
 */
public class VideoFiltersFragment extends PetstarFragment {

    public interface FiltersFragmentListener {
        void onChoiceFilter(FilterModel filter, boolean isInit);
    }

    /**
     * The names and colours are read with the same index, so both arrays must stay the same length
     * and order; that index is also the FilterModel's first argument.
     */
    private static final int[] FILTER_NAMES = {R.string.video_filter_original, R.string.video_filter_warm,
            R.string.video_filter_cool, R.string.video_filter_mono, R.string.video_filter_vivid};
    private static final int[] FILTER_COLORS = {R.color.video_filter_original, R.color.video_filter_warm,
            R.color.video_filter_cool, R.color.video_filter_mono, R.color.video_filter_vivid};

    private FiltersFragmentListener mListener;
    private FilterModel mChosenFilter;
    private CommonRcvAdapter<FilterModel> mAdapter;

    public void setFiltersFragmentListener(FiltersFragmentListener listener) {
        mListener = listener;
    }

    @Override
    protected View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_filters, container, false);
    }

    @Override
    protected void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        List<FilterModel> filters = new ArrayList<>();
        for (int i = 0; i < FILTER_NAMES.length; i++) {
            filters.add(new FilterModel(i, getString(FILTER_NAMES[i]), ContextCompat.getColor(getContext(), FILTER_COLORS[i])));
        }
        RecyclerView list = (RecyclerView) view.findViewById(R.id.filter_list);
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new CommonRcvAdapter<FilterModel>(filters) {
            @Override
            public AdapterItem<FilterModel> onCreateItem(int itemViewType) {
                return new FilterItem();
            }
        };
        list.setAdapter(mAdapter);
        // Reports the first filter with isInit true, so the listener can tell setup apart from a
        // user tap; this needs the arrays to hold at least one entry.
        choose(filters.get(0), true);
    }

    private void choose(FilterModel filter, boolean isInit) {
        mChosenFilter = filter;
        // The whole list is refreshed, so the old row loses its selected state as the new row
        // gains it.
        mAdapter.notifyDataSetChanged();
        // With no listener the choice is still stored but not reported, and the initial report is
        // not sent again later.
        if (mListener != null) {
            mListener.onChoiceFilter(filter, isInit);
        }
    }

    private class FilterItem extends AdapterItem<FilterModel> {
        private View mTintView;
        private TextView mNameView;

        @Override
        public int getLayoutResId() {
            return R.layout.item_video_filter;
        }

        @Override
        public void onBindViews(View root) {
            mTintView = root.findViewById(R.id.filter_tint);
            mNameView = (TextView) root.findViewById(R.id.filter_name);
        }

        @Override
        public void onUpdateViews(FilterModel model, int position) {
            super.onUpdateViews(model, position);
            mTintView.setBackgroundColor(model.color);
            mNameView.setText(model.name);
            // Selection is compared by identity, which works because the adapter holds the same
            // FilterModel objects built in onSafeViewCreated.
            root.setSelected(model == mChosenFilter);
        }

        @Override
        public void onClickItem(FilterModel model, int position) {
            // Tapping the chosen filter again does nothing, so the listener never gets a repeated
            // report.
            if (model != mChosenFilter) {
                choose(model, false);
            }
        }
    }
}
