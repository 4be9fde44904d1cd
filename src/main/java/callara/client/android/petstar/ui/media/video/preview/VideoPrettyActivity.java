/*
 * Hosts a video editing screen. It reads a video path and launch type from the intent, places a
 * preview fragment and a tools fragment in the layout, and places filter, sticker and music
 * fragments on pages of a sliding-up panel. It listens to all four of those fragments and forwards
 * each choice to the preview fragment. Panel state, the shown page and the tools bar's visibility
 * are kept in step by the panel listener and the click handlers. On confirm it renders the edited
 * video, then opens a share screen or returns the media to the caller, depending on launch type.
 */
package callara.client.android.petstar.ui.media.video.preview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ViewFlipper;

import de.greenrobot.common.io.FileUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.VideoMusicBean;
import callara.client.android.library.bean.VideoStickerBean;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.entity.Media;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.picker.GalleryFragment;
import callara.client.android.petstar.ui.media.video.crop.widget.VideoCropProgressView;
import callara.client.android.petstar.ui.media.video.preview.fragment.VideoFiltersFragment;
import callara.client.android.petstar.ui.media.video.preview.fragment.VideoMusicFragment;
import callara.client.android.petstar.ui.media.video.preview.fragment.VideoPrettifyToolsFragment;
import callara.client.android.petstar.ui.media.video.preview.fragment.VideoPrettyFragment;
import callara.client.android.petstar.ui.media.video.preview.fragment.VideoStickerFragment;
import callara.client.android.petstar.ui.media.video.preview.model.BackgroundMusicModel;
import callara.client.android.petstar.ui.media.video.preview.model.FilterModel;
import callara.client.android.petstar.ui.media.video.preview.model.PreviewVideoModel;
import callara.client.android.petstar.ui.media.video.preview.model.StickerResourceBean;
import callara.client.android.petstar.ui.media.video.preview.render.VideoRender;
import callara.client.android.petstar.ui.shares.SharePublishActivity;
import callara.client.android.support.GsonUtils;
import callara.client.android.uilibrary.slidinguppanel.SlidingUpPanelLayout;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Map;

public class VideoPrettyActivity extends PetstarActivity implements
        VideoPrettifyToolsFragment.PrettifyToolsFragmentListener,
        VideoFiltersFragment.FiltersFragmentListener,
        VideoStickerFragment.StickerFragmentListener,
        VideoMusicFragment.MusicFragmentListener {

    /**
     * Plays the video and takes every filter, sticker and music change; on confirm its preview
     * model is what gets rendered.
     */
    private VideoPrettyFragment mVideoPrettyFragment;
    /**
     * Shown when the panel collapses and hidden when it expands or a sticker group is chosen.
     */
    private VideoPrettifyToolsFragment mVideoPrettifyToolsFragment;
    private VideoFiltersFragment mVideoFiltersFragment;
    private VideoStickerFragment mVideoStickerFragment;
    private VideoMusicFragment mVideoMusicFragment;

    /**
     * Pages 0, 1 and 2 are the filter, sticker and music pages, as chosen by the onClick methods
     * below.
     */
    private ViewFlipper mContentViewFlipper;

    private SlidingUpPanelLayout mPanelLayout;

    /**
     * Read from the "filePath" extra; onSafeCreate finishes the activity when it is null or empty.
     */
    private String mPath;

    /**
     * Holds one of the LAUNCH_TYPE constants from the "launchType" extra, or INVALID (0) if the
     * extra is absent. With INVALID, onComplete takes neither branch and addStatistics reports
     * nothing.
     */
    private int mLaunchType;

    /**
     * Shown while rendering runs; onBackPressed checks it, so back does nothing during rendering.
     */
    private VideoCropProgressView mProgressView;

    /**
     * The bundle is stored as "params" and is later read back and handed to SharePublishActivity
     * once rendering completes.
     */
    public static Intent getLaunchIntentToShare(Activity activity, String path, String thumbPath, Bundle bundle) {
        Intent intent = new Intent(activity, VideoPrettyActivity.class)
                .putExtra("launchType", LAUNCH_TYPE_SHARE)
                .putExtra("filePath", path)
                .putExtra("thumb", thumbPath)
                .putExtra("params", bundle);
        return intent;
    }

    /**
     * With this launch type the rendered video goes back to the caller through setResult rather
     * than to a share screen.
     */
    public static Intent getLaunchIntentToPicker(Activity activity, String path, String thumbPath) {
        Intent intent = new Intent(activity, VideoPrettyActivity.class)
                .putExtra("launchType", LAUNCH_TYPE_PICKER)
                .putExtra("filePath", path)
                .putExtra("thumb", thumbPath);
        return intent;
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these flags come before the
        // layout is set further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // onSaveInstanceState always writes "isRecycle", so an activity recreated from saved state
        // finishes at once instead of rebuilding the editor.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isRecycle", false)) {
            finish();
        } else {
            mPath = getIntent().getStringExtra("filePath");
            mLaunchType = getIntent().getIntExtra("launchType", LAUNCH_TYPE_INVALID);
            if (TextUtils.isEmpty(mPath)) {
                finish();
            } else {
                LogUtils.d("demo", "filePath--->" + mPath);

                // initView must run before initTitleBar, because the confirm handler uses
                // mVideoPrettyFragment and mProgressView.
                setContentView(R.layout.activity_preview);
                initView();
                initTitleBar();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the saved state so that onSafeCreate can tell a recreated activity from a fresh
        // launch.
        outState.putBoolean("isRecycle", true);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View view) {
                onBackPressed();
            }
        });
        titleBar.setFullScreen(true);
        titleBar.setLeftView(getString(R.string.cancel));
        titleBar.setRightView(getString(R.string.pet_text_1024));
        titleBar.setLeftViewTextColor(getResources().getColor(R.color.c464646));
        titleBar.setRightViewTextColor(getResources().getColor(R.color.vi));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
               if (mVideoPrettyFragment != null) {
                   // Playback is paused first. A new VideoRender is then built from the preview
                   // fragment's current model, and processVideo reports back through the listener
                   // below.
                   mVideoPrettyFragment.pause();
                   PreviewVideoModel videoModel = mVideoPrettyFragment.getVideoPreviewModel();
                   VideoRender render = new VideoRender(VideoPrettyActivity.this, videoModel);
                   render.processVideo(new VideoRender.ProcessListener() {
                       @Override public void onStart() {
                           mProgressView.showCropVideoProgress(getString(R.string.video_handle));
                       }

                       @Override public void onProgress(int progress) {
                           // The percentage is appended straight to the label, so progress 42
                           // shows the video_handle text followed by "42%".
                           mProgressView.showCropVideoProgress(getString(R.string.video_handle) + progress + "%");
                       }

                       @Override public void onComplete(File videoFile, File thumbFile) {
                           // For a share launch the share screen is started for a result, and
                           // onSafeActivityResult then finishes this activity when that screen
                           // returns RESULT_OK.
                           if (mLaunchType == LAUNCH_TYPE_SHARE) {
                               SharePublishActivity.launchForResult(
                                       getActivity(),
                                       Uri.fromFile(videoFile),
                                       Uri.fromFile(thumbFile),
                                       false,
                                       0,
                                       getIntent().getBundleExtra("params"));
                           } else if (mLaunchType == LAUNCH_TYPE_PICKER) {
                               // For a picker launch the output is wrapped as a one-item list of
                               // ChoiceMedia with MIME type video/mp4 and the current time. The
                               // list is returned under "datas" before the activity finishes.
                               LinkedList<GalleryFragment.ChoiceMedia> choiceImageMedias = new LinkedList<GalleryFragment.ChoiceMedia>();
                               Media media = new Media(videoFile.getPath(),
                                       thumbFile.getPath(), "camera", System.currentTimeMillis(), "video/mp4", 0L);
                               GalleryFragment.ChoiceMedia choiceMedia = new GalleryFragment.ChoiceMedia(media);
                               choiceMedia.isLocalVideo = false;
                               choiceImageMedias.add(choiceMedia);
                               Intent intent = new Intent();
                               intent.putExtra("datas", choiceImageMedias);
                               setResult(RESULT_OK, intent);
                               finish();
                           }
                           // Runs after either branch, including the picker branch that has
                           // already called finish.
                           mProgressView.hideCropVideoProgress();
                       }

                       // The progress view is hidden first so back presses work again. The user
                       // then sees the error detail, which is also logged.
                       @Override public void onFail(ClientException e) {
                           mProgressView.hideCropVideoProgress();
                           ToastUtils.show(getApplicationContext(), e.getDetail());
                           ExceptionLogUtils.postCatchedException("Video", e.getDetail());
                       }
                   });
               }
            }
        });
    }

    private void initView() {
        // The preview fragment gets the video path under the "path" argument.
        Bundle argument = new Bundle();
        argument.putString("path", mPath);
        mVideoPrettyFragment = new VideoPrettyFragment();
        mVideoPrettyFragment.setArguments(argument);

        mVideoPrettifyToolsFragment = new VideoPrettifyToolsFragment();
        // Each listener is set before its fragment is committed, so the fragment's callbacks reach
        // this activity.
        mVideoPrettifyToolsFragment.setPrettifyToolsFragmentListener(this);

        mVideoFiltersFragment = new VideoFiltersFragment();
        mVideoFiltersFragment.setFiltersFragmentListener(this);

        mVideoStickerFragment = new VideoStickerFragment();
        mVideoStickerFragment.setStickersFragmentListener(this);

        mVideoMusicFragment = new VideoMusicFragment();
        mVideoMusicFragment.setMusicFragmentListener(this);


        mProgressView = (VideoCropProgressView) findViewById(R.id.progress_view);

        // Each fragment goes into its own container in a separate transaction; the three tab
        // containers are pages of mContentViewFlipper.
        getSupportFragmentManager().beginTransaction().replace(R.id.video_pretty_layout, mVideoPrettyFragment).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.prettify_content_tab1, mVideoFiltersFragment).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.prettify_content_tab2, mVideoStickerFragment).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.prettify_content_tab3, mVideoMusicFragment).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.video_prettify_tools_fragment, mVideoPrettifyToolsFragment).commit();

        mContentViewFlipper = (ViewFlipper) findViewById(R.id.prettify_content_switcher);

        mPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        // Only collapse and expand matter here: collapsing brings back the tools bar, and
        // expanding hides it and pauses playback. Slide, anchor and hide events are ignored.
        mPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override public void onPanelCollapsed(View panel) {
                mVideoPrettifyToolsFragment.show();
            }

            @Override public void onPanelExpanded(View panel) {
                mVideoPrettifyToolsFragment.hide();
                mVideoPrettyFragment.pause();
            }

            @Override public void onPanelAnchored(View panel) {

            }

            @Override public void onPanelHidden(View panel) {

            }
        });
    }

    /**
     * Does nothing if the panel is already collapsed. Otherwise it collapses the panel and shows
     * the tools bar right away instead of waiting for onPanelCollapsed.
     */
    public void closeStickersPanel() {
        SlidingUpPanelLayout.PanelState panelState = mPanelLayout.getPanelState();
        if (panelState != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            mPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            mVideoPrettifyToolsFragment.show();
        }
    }

    @Override
    public void onClickFilters() {
        closeStickersPanel();
        // Disabling the panel keeps it from being dragged open while the filter page is shown.
        mPanelLayout.setEnabled(false);
        mContentViewFlipper.setDisplayedChild(0);
    }

    @Override
    public void onClickStickers() {
        closeStickersPanel();
        // The panel can be dragged on the sticker page only once the sticker fragment reports
        // hasSetup().
        mPanelLayout.setEnabled(mVideoStickerFragment.hasSetup());
        mContentViewFlipper.setDisplayedChild(1);
    }

    @Override
    public void onClickMusic() {
        closeStickersPanel();
        mPanelLayout.setEnabled(false);
        mContentViewFlipper.setDisplayedChild(2);
    }

    @Override
    public void onChoiceFilter(FilterModel filter, boolean isInit) {
        mVideoPrettyFragment.setFilter(filter);
        // isInit marks the first filter set without a user action, so no statistics event is sent
        // for it.
        if (!isInit) {
            addStatistics(36101004, filter.id);
        }
    }

    @Override
    public void onChoiceSticker(VideoStickerBean stickerBean) {
        addStatistics(36101002, stickerBean.id);
        // Each sticker is expected in its own directory that holds a config.json describing it.
        String directory = getLoginAccount().getVideoResourceStoreManager().getStickerPath(stickerBean);
        try {
            StickerResourceBean resourceBean = checkJsonData(directory + File.separator + "config.json");
            // The directory is set after parsing so the preview fragment can find the sticker's
            // other files.
            resourceBean.path = directory;
            mVideoPrettyFragment.addSticker(resourceBean);
        } catch (ClientException e) {
            ExceptionLogUtils.postCatchedException("Video", "onChoiceSticker", e);
            ToastUtils.show(getContext(), e.getMessage());
        }
    }

    /**
     * Throws ClientException when the file does not exist, and wraps any IOException from reading
     * it. Otherwise it returns whatever GsonUtils parses from the UTF-8 text.
     */
    private StickerResourceBean checkJsonData(String filePathName) throws ClientException {
        File file = new File(filePathName);
        if (!file.exists()) {
            throw new ClientException("文件不存在");
        }
        String json = null;
        try {
            json = FileUtils.readUtf8(file);
        } catch (IOException e) {
            e.printStackTrace();
            ClientException clientException = new ClientException("文件读取失败");
            // The read error is kept as the cause.
            clientException.setException(e);
            throw clientException;
        }
        return GsonUtils.getInstance().parse(StickerResourceBean.class, json);
    }

    @Override public void onChoiceStickerGroup() {
        // The tools bar is hidden at once. After 300 ms the panel is enabled and raised to
        // ANCHORED, but only if it is still collapsed, so a state the user changed in the meantime
        // is kept.
        mPanelLayout.postDelayed(new Runnable() {
            @Override public void run() {
                mPanelLayout.setEnabled(true);
                if (mPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    mPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                }
            }
        }, 300);
        mVideoPrettifyToolsFragment.hide();
    }

    @Override public void onCreateScrollableView(View view) {
        // Hands the panel the view that scrolls inside it, so panel drags and content scrolling
        // can be told apart.
        mPanelLayout.setScrollableView(view);
    }

    @Override public void onChoiceMusic(VideoMusicBean musicBean) {
        // The event is sent for every choice, including the default one.
        addStatistics(36101003, musicBean.id);
        // Choosing the default music clears the background track by passing null. Any other choice
        // builds a model whose path comes from the account's resource store.
        if (!musicBean.isDefault()) {
            BackgroundMusicModel music = new BackgroundMusicModel();
            music.id = musicBean.id;
            music.name = musicBean.name;
            music.icon = musicBean.icon;
            String bgMusicPath = getLoginAccount().getVideoResourceStoreManager().getMusicFilePath(musicBean);
            music.path = bgMusicPath;
            mVideoPrettyFragment.setBackgroundMusic(music);
        } else {
            mVideoPrettyFragment.setBackgroundMusic(null);
        }
    }

    /**
     * Returns true only when it had to collapse an open or anchored panel, and false when the
     * panel was already collapsed.
     */
    public boolean hidePanel() {
        boolean isHide = false;
        SlidingUpPanelLayout.PanelState panelState = mPanelLayout.getPanelState();
        if (panelState != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            mPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            isHide = true;
        }
        return isHide;
    }

    @Override
    public void onBackPressed() {
        // A back press first closes the panel. Only when the panel is already collapsed and no
        // rendering is in progress does the activity go back.
        if (!hidePanel()) {
            // back is ignored while the video is being processed
            if (mProgressView != null && mProgressView.isShowing()) {
            } else {
                super.onBackPressed();
            }
        }
    }


    /**
     * INVALID is the default for a missing "launchType" extra; SHARE and PICKER are set by the two
     * launch-intent builders.
     */
    private static final int LAUNCH_TYPE_INVALID = 0;
    private static final int LAUNCH_TYPE_SHARE = 1;
    private static final int LAUNCH_TYPE_PICKER = 2;

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK, whatever the request, passes RESULT_OK up without data and closes the
        // editor, which ends the share flow.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * @param id 美图id
     */
    private void addStatistics(int eventId, long id) {
        // Events are sent only for share and picker launches. "from" is 1 for share and 2 for
        // picker, and "type" holds the chosen item's id. For example, sticker id 7 in a picker
        // launch sends event 36101002 with {from=2, type=7}.
        if (mLaunchType == VideoPrettyActivity.LAUNCH_TYPE_SHARE
                || mLaunchType == VideoPrettyActivity.LAUNCH_TYPE_PICKER) {
            Map<String, Object> attributes = new ArrayMap<String, Object>();
            attributes.put("from", (mLaunchType == VideoPrettyActivity.LAUNCH_TYPE_SHARE ? 1 : 2));
            attributes.put("type", id);
            StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(eventId, attributes));
        }
    }

}
