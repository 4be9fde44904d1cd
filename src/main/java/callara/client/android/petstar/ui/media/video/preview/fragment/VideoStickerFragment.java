/*
 * Fills a horizontal category list from the server when the view is created. A tap on a category
 * replaces the four-column grid with that category's stickers. The chosen category is shared with
 * CategoryItem, which highlights the item whose model is that same object. The pending sticker
 * request is kept so that a newer choice can cancel it. A sticker tap goes through chooseSticker,
 * which reports the sticker to the listener at once if the account's store has it, or after
 * downloading it.
 */
package callara.client.android.petstar.ui.media.video.preview.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.VideoStickerBean;
import callara.client.android.library.bean.VideoStickerCategoryBean;
import callara.client.android.library.controller.VideoResourceController;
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
 * The stickers: a row of the server's sticker categories over a grid of the chosen category's
 * stickers (the grid is the panel's scrollable view). A tap on a category opens its grid and tells
 * the listener, which slides the panel up; a tap on a sticker downloads it if the account has not
 * kept it and then reports it chosen.
 */
public class VideoStickerFragment extends PetstarFragment {

    public interface StickerFragmentListener {
        void onChoiceSticker(VideoStickerBean stickerBean);

        void onChoiceStickerGroup();

        void onCreateScrollableView(View view);
    }

    /**
     * Must be set before the view is created to receive onCreateScrollableView, which is called
     * only then.
     */
    private StickerFragmentListener mListener;
    /**
     * Becomes true only when a non-empty category list arrives; a null or empty result leaves it
     * false.
     */
    private boolean mHasSetup;
    /**
     * Compared by reference in CategoryItem, so an equal but different category object is not
     * highlighted.
     */
    private VideoStickerCategoryBean mChosenCategory;
    private CommonRcvAdapter<VideoStickerCategoryBean> mCategoryAdapter;
    private CommonRcvAdapter<VideoStickerBean> mStickerAdapter;
    /**
     * The request for the chosen category's stickers, kept so that the next category choice can
     * cancel it.
     */
    private Controller mStickersController;

    public void setStickersFragmentListener(StickerFragmentListener listener) {
        mListener = listener;
    }

    /** Whether the categories have come, so the panel has something to show. */
    public boolean hasSetup() {
        return mHasSetup;
    }

    @Override
    protected View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_sticker, container, false);
    }

    @Override
    protected void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        RecyclerView categoryList = (RecyclerView) view.findViewById(R.id.sticker_category_list);
        categoryList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Both adapters start with no data, and the controller replies fill them.
        mCategoryAdapter = new CommonRcvAdapter<VideoStickerCategoryBean>(null) {
            @Override
            public AdapterItem<VideoStickerCategoryBean> onCreateItem(int itemViewType) {
                return new CategoryItem();
            }
        };
        categoryList.setAdapter(mCategoryAdapter);

        RecyclerView grid = (RecyclerView) view.findViewById(R.id.sticker_grid);
        // Four stickers per row.
        grid.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mStickerAdapter = new CommonRcvAdapter<VideoStickerBean>(null) {
            @Override
            public AdapterItem<VideoStickerBean> onCreateItem(int itemViewType) {
                return new StickerItem();
            }
        };
        grid.setAdapter(mStickerAdapter);
        if (mListener != null) {
            mListener.onCreateScrollableView(grid);
        }

        registController(VideoResourceController.getInstance().getStickerCategories(getLoginAccount(),
                new Listener<List<VideoStickerCategoryBean>>() {
                    @Override
                    public void onNext(Controller controller, List<VideoStickerCategoryBean> result) {
                        if (result != null && !result.isEmpty()) {
                            mCategoryAdapter.setData(result);
                            mHasSetup = true;
                        }
                    }
                }));
    }

    private void chooseCategory(VideoStickerCategoryBean category) {
        mChosenCategory = category;
        // Redraws the category list so the old choice loses its highlight and the new one gains
        // it.
        mCategoryAdapter.notifyDataSetChanged();
        // Cleared at once so the previous category's stickers do not show while the new ones load.
        mStickerAdapter.clearDatas();
        // Cancelling the earlier request keeps a slow reply for an older category from filling the
        // grid after a newer choice.
        if (mStickersController != null) {
            cancelController(mStickersController);
        }
        mStickersController = registController(VideoResourceController.getInstance().getStickers(getLoginAccount(), category.id,
                new Listener<List<VideoStickerBean>>() {
                    @Override
                    public void onNext(Controller controller, List<VideoStickerBean> result) {
                        // A null reply leaves the grid empty, since it was cleared above.
                        if (result != null) {
                            mStickerAdapter.setData(result);
                        }
                    }
                }));
        // The listener is told on every category tap, before the stickers arrive.
        if (mListener != null) {
            mListener.onChoiceStickerGroup();
        }
    }

    private void chooseSticker(VideoStickerBean sticker) {
        // A sticker already in the account's store is reported at once, with no download.
        if (getLoginAccount().getVideoResourceStoreManager().hasSticker(sticker)) {
            if (mListener != null) {
                mListener.onChoiceSticker(sticker);
            }
            return;
        }
        // Otherwise the sticker is downloaded first, and the listener gets the bean the download
        // returns rather than the tapped one.
        registController(VideoResourceController.getInstance().downloadSticker(getLoginAccount(), sticker, new Listener<VideoStickerBean>() {
            @Override
            public void onNext(Controller controller, VideoStickerBean result) {
                if (mListener != null) {
                    mListener.onChoiceSticker(result);
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // A failed download shows the error's detail and reports no sticker.
                ToastUtils.show(getContext(), error.getDetail());
            }
        }));
    }

    private class CategoryItem extends AdapterItem<VideoStickerCategoryBean> {
        private FrescoImageView mIconView;
        private TextView mNameView;

        @Override
        public int getLayoutResId() {
            return R.layout.item_video_sticker_category;
        }

        @Override
        public void onBindViews(View root) {
            mIconView = (FrescoImageView) root.findViewById(R.id.category_icon);
            mNameView = (TextView) root.findViewById(R.id.category_name);
        }

        @Override
        public void onUpdateViews(VideoStickerCategoryBean model, int position) {
            super.onUpdateViews(model, position);
            mIconView.setImageURI(model.icon);
            mNameView.setText(model.name);
            // Highlighted when this model is the chosen category object; chooseCategory refreshes
            // it through notifyDataSetChanged.
            root.setSelected(model == mChosenCategory);
        }

        @Override
        public void onClickItem(VideoStickerCategoryBean model, int position) {
            chooseCategory(model);
        }
    }

    private class StickerItem extends AdapterItem<VideoStickerBean> {
        private FrescoImageView mIconView;

        @Override
        public int getLayoutResId() {
            return R.layout.item_video_sticker;
        }

        @Override
        public void onBindViews(View root) {
            mIconView = (FrescoImageView) root.findViewById(R.id.sticker_icon);
        }

        @Override
        public void onUpdateViews(VideoStickerBean model, int position) {
            super.onUpdateViews(model, position);
            mIconView.setImageURI(model.icon);
        }

        @Override
        public void onClickItem(VideoStickerBean model, int position) {
            chooseSticker(model);
        }
    }
}
