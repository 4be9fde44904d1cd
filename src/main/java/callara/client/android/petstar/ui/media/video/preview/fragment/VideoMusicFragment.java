/*
 * Starts the list with a local "No music" entry, already chosen, and appends the account's music
 * when the VideoResourceController request answers. choose records the latest tap in
 * mRequestedMusic. It reports at once for default music or music already stored for the account;
 * otherwise it starts a download and reports the downloaded bean. chosen is the only place that
 * changes mChosenMusic, refreshes the list and calls the listener. The initial "No music" choice
 * is never reported.
 */
package callara.client.android.petstar.ui.media.video.preview.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.VideoMusicBean;
import callara.client.android.library.controller.VideoResourceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The background music in a row: "No music" first, then the server's music. A tap on a music
 * the account has not kept downloads it first; the chosen one is reported once its file is there.
 */
public class VideoMusicFragment extends PetstarFragment {

    public interface MusicFragmentListener {
        void onChoiceMusic(VideoMusicBean musicBean);
    }

    private MusicFragmentListener mListener;
    private VideoMusicBean mChosenMusic;
    /**
     * The music tapped most recently; a finished download counts only if it still matches, so a
     * slow download cannot override a later tap.
     */
    private VideoMusicBean mRequestedMusic;
    private CommonRcvAdapter<VideoMusicBean> mAdapter;

    public void setMusicFragmentListener(MusicFragmentListener listener) {
        mListener = listener;
    }

    @Override
    protected View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_music, container, false);
    }

    @Override
    protected void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        VideoMusicBean noMusic = new VideoMusicBean();
        noMusic.id = VideoMusicBean.NO_MUSIC_ID;
        noMusic.name = getString(R.string.video_music_none);
        // Chosen from the start but, unlike the first filter, not reported to the listener.
        mChosenMusic = noMusic;
        List<VideoMusicBean> musics = new ArrayList<>();
        musics.add(noMusic);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.music_list);
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new CommonRcvAdapter<VideoMusicBean>(musics) {
            @Override
            public AdapterItem<VideoMusicBean> onCreateItem(int itemViewType) {
                return new MusicItem();
            }
        };
        list.setAdapter(mAdapter);
        registController(VideoResourceController.getInstance().getMusics(getLoginAccount(), new Listener<List<VideoMusicBean>>() {
            @Override
            public void onNext(Controller controller, List<VideoMusicBean> result) {
                // A null result leaves only the No music entry; any results are appended after it.
                if (result != null) {
                    mAdapter.addDatas(result);
                }
            }
        }));
    }

    private void choose(final VideoMusicBean music) {
        mRequestedMusic = music;
        // Music that counts as default, or is already kept for the account, is reported at once
        // without a download.
        if (music.isDefault() || getLoginAccount().getVideoResourceStoreManager().hasMusic(music)) {
            chosen(music);
            return;
        }
        registController(VideoResourceController.getInstance().downloadMusic(getLoginAccount(), music, new Listener<VideoMusicBean>() {
            @Override
            public void onNext(Controller controller, VideoMusicBean result) {
                // Compares by identity with the tap that started this download, and drops the
                // result if another row was tapped meanwhile. The bean reported is the one the
                // download returns, not the tapped one.
                if (mRequestedMusic == music) {
                    chosen(result);
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // On error the selection stays as it was and only a toast is shown.
                ToastUtils.show(getContext(), error.getDetail());
            }
        }));
    }

    private void chosen(VideoMusicBean music) {
        mChosenMusic = music;
        mAdapter.notifyDataSetChanged();
        if (mListener != null) {
            mListener.onChoiceMusic(music);
        }
    }

    private class MusicItem extends AdapterItem<VideoMusicBean> {
        private FrescoImageView mIconView;
        private TextView mNameView;

        @Override
        public int getLayoutResId() {
            return R.layout.item_video_music;
        }

        @Override
        public void onBindViews(View root) {
            mIconView = (FrescoImageView) root.findViewById(R.id.music_icon);
            mNameView = (TextView) root.findViewById(R.id.music_name);
        }

        @Override
        public void onUpdateViews(VideoMusicBean model, int position) {
            super.onUpdateViews(model, position);
            mIconView.setImageURI(model.icon);
            mNameView.setText(model.name);
            // Marks only the row whose object is the same one as mChosenMusic.
            root.setSelected(model == mChosenMusic);
        }

        @Override
        public void onClickItem(VideoMusicBean model, int position) {
            // Tapping the chosen row does nothing, so the listener gets no repeated report.
            if (model != mChosenMusic) {
                choose(model);
            }
        }
    }
}
