/*
 * Keeps one PreviewVideoModel, made on first use with the path argument, and mirrors it in the
 * views. setFilter, addSticker and setBackgroundMusic write the model first and then update
 * whatever views exist. Each view update returns when its view is missing, so changes made before
 * the view exists stay in the model. onSafeViewCreated replays them: it applies the filter, adds
 * each stored sticker and starts the music, then starts the video. Pause, resume and view
 * destruction act on the video and the music player together.
 */
package callara.client.android.petstar.ui.media.video.preview.fragment;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.preview.model.BackgroundMusicModel;
import callara.client.android.petstar.ui.media.video.preview.model.FilterModel;
import callara.client.android.petstar.ui.media.video.preview.model.PreviewVideoModel;
import callara.client.android.petstar.ui.media.video.preview.model.StickerResourceBean;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.LogUtils;

import java.io.File;
import java.io.IOException;

/**
 * The editor's preview of the video at the "path" argument: it plays the video in a loop under
 * the chosen filter's tint, with the added stickers on top and the background music playing, and
 * keeps all of these in the PreviewVideoModel that rendering reads.
 */
public class VideoPrettyFragment extends PetstarFragment {

    /**
     * Created lazily in getVideoPreviewModel, and every use in this class goes through that
     * method, so it is never null when read.
     */
    private PreviewVideoModel mVideoModel;

    private VideoView mVideoView;
    private View mFilterView;
    private FrameLayout mStickersLayout;
    private TextView mMusicNameView;
    /**
     * Set only after a player has been prepared and started. It is null when no music is chosen,
     * when preparing failed, or after release.
     */
    private MediaPlayer mMusicPlayer;

    @Override
    protected View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_pretty, container, false);
    }

    @Override
    protected void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        mVideoView = (VideoView) view.findViewById(R.id.video_view);
        mFilterView = view.findViewById(R.id.video_filter_view);
        mStickersLayout = (FrameLayout) view.findViewById(R.id.video_stickers_layout);
        mMusicNameView = (TextView) view.findViewById(R.id.video_music_name);
        // Sticker positions are fractions of this layout's size, so they are worked out again
        // whenever its width or height changes. A layout pass that keeps the same size is skipped.
        mStickersLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    layoutStickers();
                }
            }
        });

        PreviewVideoModel model = getVideoPreviewModel();
        // Set before the path so the player loops as soon as it is prepared.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
        mVideoView.setVideoPath(model.path);
        showFilter();
        for (StickerResourceBean sticker : model.stickers) {
            addStickerView(sticker);
        }
        // Music and video start only here, after the model has been applied to the views.
        playMusic();
        mVideoView.start();
    }

    @Override
    protected void onSafePause() {
        super.onSafePause();
        pause();
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        if (mVideoView != null) {
            mVideoView.start();
        }
        // Checked so that a player that is already playing is not started again.
        if (mMusicPlayer != null && !mMusicPlayer.isPlaying()) {
            mMusicPlayer.start();
        }
    }

    @Override
    protected void onSafeDestroyView() {
        super.onSafeDestroyView();
        releaseMusic();
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
    }

    public PreviewVideoModel getVideoPreviewModel() {
        // The path is read from the arguments only once; if there is no argument bundle, the path
        // stays null.
        if (mVideoModel == null) {
            mVideoModel = new PreviewVideoModel();
            mVideoModel.path = getArguments() != null ? getArguments().getString("path") : null;
        }
        return mVideoModel;
    }

    public void pause() {
        if (mVideoView != null) {
            mVideoView.pause();
        }
        if (mMusicPlayer != null && mMusicPlayer.isPlaying()) {
            mMusicPlayer.pause();
        }
    }

    public void setFilter(FilterModel filter) {
        // The model changes first, so the choice survives even when the view has not been created
        // yet.
        getVideoPreviewModel().filter = filter;
        showFilter();
    }

    public void addSticker(StickerResourceBean sticker) {
        getVideoPreviewModel().stickers.add(sticker);
        addStickerView(sticker);
    }

    /** null takes the background music off. */
    public void setBackgroundMusic(BackgroundMusicModel music) {
        getVideoPreviewModel().music = music;
        playMusic();
    }

    private void showFilter() {
        FilterModel filter = getVideoPreviewModel().filter;
        if (mFilterView != null) {
            // With no filter the tint is cleared, because colour 0 is fully transparent in
            // Android's ARGB colours.
            mFilterView.setBackgroundColor(filter != null ? filter.color : 0);
        }
    }

    private void addStickerView(StickerResourceBean sticker) {
        // Without a view the sticker stays only in the model, and onSafeViewCreated adds its view
        // later.
        if (mStickersLayout == null) {
            return;
        }
        FrescoImageView imageView = new FrescoImageView(getContext());
        // The tag carries the sticker's config so that layoutStickers can place the view.
        imageView.setTag(sticker);
        imageView.setImageURI(Uri.fromFile(new File(sticker.path, sticker.image)));
        // Starts at zero size. layoutStickers gives it its real size at once, or when the layout
        // first gets a size.
        mStickersLayout.addView(imageView, new FrameLayout.LayoutParams(0, 0));
        layoutStickers();
    }

    /** Places each sticker by its config: centre at (x, y) and width, as fractions of the video. */
    private void layoutStickers() {
        // Before the first layout both values are 0, so stickers get size 0 until the layout
        // listener runs again.
        int width = mStickersLayout.getWidth();
        int height = mStickersLayout.getHeight();
        for (int i = 0; i < mStickersLayout.getChildCount(); i++) {
            View view = mStickersLayout.getChildAt(i);
            StickerResourceBean sticker = (StickerResourceBean) view.getTag();
            // The height is also taken from the width, so stickers are square. Example: a 1000x800
            // layout with a sticker at x 0.5, y 0.25 and width 0.2 gives size 200, left margin
            // 500-100 = 400 and top margin 200-100 = 100.
            int size = (int) (width * sticker.width);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            params.width = size;
            params.height = size;
            params.leftMargin = (int) (width * sticker.x) - size / 2;
            params.topMargin = (int) (height * sticker.y) - size / 2;
            view.setLayoutParams(params);
        }
    }

    private void playMusic() {
        // Any earlier player is released first, so choosing new music, or null, stops the old one.
        releaseMusic();
        BackgroundMusicModel music = getVideoPreviewModel().music;
        // Without the view nothing plays; onSafeViewCreated calls this again once the view exists.
        if (mMusicNameView == null) {
            return;
        }
        mMusicNameView.setVisibility(music != null ? View.VISIBLE : View.GONE);
        if (music == null) {
            return;
        }
        mMusicNameView.setText("\u266A " + music.name);
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(music.path);
            player.setLooping(true);
            // Prepares synchronously on the calling thread before starting.
            player.prepare();
            player.start();
            mMusicPlayer = player;
        } catch (IOException | RuntimeException e) {
            LogUtils.e("VideoPrettyFragment", "music not played: " + e);
            player.release();
        }
    }

    private void releaseMusic() {
        if (mMusicPlayer != null) {
            mMusicPlayer.release();
            mMusicPlayer = null;
        }
    }
}
