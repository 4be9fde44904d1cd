/*
 * Shows three tool buttons and keeps one of them selected. A tap selects the tapped tool and then
 * calls the listener method for it, and the host can show or hide the whole bar. The order of
 * views in mTools decides which callback each index picks: 0 is filters, 1 is stickers and 2 is
 * music.
 */
package callara.client.android.petstar.ui.media.video.preview.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnClickListener;

/**
 * The editor's tool bar: filters, stickers and music. A tap marks the tool and tells the
 * listener; the editor shows or hides the bar as its panel moves. Filters is the first tool.
 */
public class VideoPrettifyToolsFragment extends PetstarFragment {

    public interface PrettifyToolsFragmentListener {
        void onClickFilters();

        void onClickStickers();

        void onClickMusic();
    }

    private PrettifyToolsFragmentListener mListener;
    /**
     * Filled in onSafeViewCreated, so it is null until the view exists; the click handlers and the
     * first selection index into it.
     */
    private View[] mTools;

    public void setPrettifyToolsFragmentListener(PrettifyToolsFragmentListener listener) {
        mListener = listener;
    }

    @Override
    protected View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_prettify_tools, container, false);
    }

    @Override
    protected void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        mTools = new View[]{view.findViewById(R.id.tools_filters), view.findViewById(R.id.tools_stickers),
                view.findViewById(R.id.tools_music)};
        for (int i = 0; i < mTools.length; i++) {
            // Copied into a final local so each click listener keeps its own index rather than the
            // loop variable.
            final int index = i;
            mTools[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    choose(index);
                }
            });
        }
        // Marks filters as chosen at the start without calling the listener.
        mTools[0].setSelected(true);
    }

    private void choose(int index) {
        for (int i = 0; i < mTools.length; i++) {
            mTools[i].setSelected(i == index);
        }
        // Selection is updated even when no listener is set, so the bar still shows the tapped
        // tool.
        if (mListener == null) {
            return;
        }
        if (index == 0) {
            mListener.onClickFilters();
        } else if (index == 1) {
            mListener.onClickStickers();
        } else {
            mListener.onClickMusic();
        }
    }

    public void show() {
        // Before the view is created, or after it is destroyed, show and hide do nothing.
        if (getView() != null) {
            getView().setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (getView() != null) {
            getView().setVisibility(View.GONE);
        }
    }
}
