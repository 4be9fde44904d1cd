/*
 * Lists the media files found under the shared camera, pictures and movies folders, filtered by
 * mode, in a 4-column grid. mChosen holds the ticked media in tick order, and each cell shows its
 * place in that order. mMode and mMaxCount are read in onSafeCreate before listMedia runs, because
 * addMedia filters by mode. done either hands photos back directly or starts the video editor or
 * the share publisher with REQUEST_CODE_NEXT. onSafeActivityResult then forwards that screen's OK
 * result as this screen's own and closes.
 */
package callara.client.android.petstar.ui.media.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;

import callara.client.android.library.entity.Media;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.preview.VideoPrettyActivity;
import callara.client.android.petstar.ui.shares.SharePublishActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The media picker: the photos and videos in the device's shared camera, pictures and movies
 * folders, newest first, to tick up to maxCount photos or one video. Picked media come back as
 * the result: "datas" (a list of GalleryFragment.ChoiceMedia), "uris" and the first photo's uri
 * as the data; a video goes through the editor first. In the share modes the photos go on to
 * SharePublishActivity and a video through the editor to it, with the party and pet as params.
 */
public class MediaPickerActivity extends PetstarActivity {

    /** Photos or a video, handed back. */
    public static final int MODE_PICK = 0;
    /** Photos only, handed back. */
    public static final int MODE_PHOTO = 1;
    /** Photos or a video to publish as a share. */
    public static final int MODE_SHARE = 2;
    /** Photos to publish as a share. */
    public static final int MODE_SHARE_PHOTO = 3;
    /** A video to publish as a share. */
    public static final int MODE_SHARE_VIDEO = 4;

    public static final String EXTRA_URIS = "uris";
    /** The pet a share is for, 0 for none. */
    public static final String EXTRA_PET_ID = "petId";
    private static final String EXTRA_MODE = "mode";
    private static final String EXTRA_MAX_COUNT = "maxCount";
    private static final String EXTRA_PARTY_ID = "partyId";
    private static final String EXTRA_PARTY_TITLE = "partyTitle";

    /**
     * Both the editor launches and the publisher launch use this one code, so a single check in
     * onSafeActivityResult covers all of them.
     */
    private static final int REQUEST_CODE_NEXT = 0x5201;

    private int mMode;
    private int mMaxCount;
    /**
     * The ticked media in tick order; a cell's badge number is its index here plus one. By
     * choose's rule this list holds either only photos or a single video.
     */
    private final List<Media> mChosen = new ArrayList<>();
    private CommonRcvAdapter<Media> mAdapter;

    /**
     * @param partyId    the party a share goes into, 0 for none
     * @param partyTitle its title
     */
    public static Intent getLaunchIntent(Context context, int mode, int maxCount, long partyId, String partyTitle) {
        // The party id is stored as a long, so readers must use getLongExtra, as done in this
        // class.
        return new Intent(context, MediaPickerActivity.class)
                .putExtra(EXTRA_MODE, mode)
                .putExtra(EXTRA_MAX_COUNT, maxCount)
                .putExtra(EXTRA_PARTY_ID, partyId)
                .putExtra(EXTRA_PARTY_TITLE, partyTitle);
    }

    /** Up to 9 photos or one video, handed back. */
    public static void launchToPickerForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(getLaunchIntent(activity, MODE_PICK, 9, 0, null), requestCode);
    }

    /** Up to maxCount photos, handed back. */
    public static void launchToPickerOnlyPhotoForResult(Activity activity, int maxCount, int requestCode) {
        activity.startActivityForResult(getLaunchIntent(activity, MODE_PHOTO, maxCount, 0, null), requestCode);
    }

    /** Photos or a video to publish as a share. */
    public static void launchToShare(Activity activity) {
        activity.startActivity(getLaunchIntent(activity, MODE_SHARE, 9, 0, null));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_media_picker);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(getString(R.string.media_picker_title));
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightView(getString(R.string.media_picker_done));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                done();
            }
        });
        mMode = getIntent().getIntExtra(EXTRA_MODE, MODE_PICK);
        // Defaults to 9 when the caller gave no maxCount.
        mMaxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 9);
        String text;
        if (mMode == MODE_PHOTO || mMode == MODE_SHARE_PHOTO) {
            text = getString(R.string.media_picker_photos, mMaxCount);
        } else if (mMode == MODE_SHARE_VIDEO) {
            text = getString(R.string.media_picker_video);
        } else {
            text = getString(R.string.media_picker_photos_or_video, mMaxCount);
        }
        // This check relies on the share modes being the three highest values, 2 to 4.
        if (mMode >= MODE_SHARE) {
            text = text + "\n" + getString(R.string.media_picker_to_share);
            String partyTitle = getIntent().getStringExtra(EXTRA_PARTY_TITLE);
            // The party line appears only when the party id is positive and the title is
            // non-empty.
            if (getIntent().getLongExtra(EXTRA_PARTY_ID, 0) > 0 && !TextUtils.isEmpty(partyTitle)) {
                text = text + "\n" + getString(R.string.media_picker_party, partyTitle);
            }
        }
        List<Media> medias = listMedia();
        if (medias.isEmpty()) {
            text = text + "\n" + getString(R.string.media_picker_empty);
        }
        ((TextView) findViewById(R.id.content)).setText(text);

        // Passed to setImageURI as the requested size of each square thumbnail.
        final int cellSize = ScreenUtils.dp2px(this, 90);
        mAdapter = new CommonRcvAdapter<Media>(medias) {
            @Override
            public AdapterItem<Media> onCreateItem(int itemViewType) {
                return new AdapterItem<Media>() {
                    private FrescoImageView img;
                    private TextView check;

                    @Override
                    public int getLayoutResId() {
                        return R.layout.media_picker_item;
                    }

                    @Override
                    public void onBindViews(View root) {
                        img = (FrescoImageView) root.findViewById(R.id.img);
                        check = (TextView) root.findViewById(R.id.check);
                    }

                    @Override
                    public void onUpdateViews(Media model, int position) {
                        super.onUpdateViews(model, position);
                        img.setDraweeHierarchy(ScalingUtils.ScaleType.CENTER_CROP, R.drawable.default_pic_s, ScalingUtils.ScaleType.CENTER,
                                R.drawable.default_pic_s, ScalingUtils.ScaleType.CENTER, model.isVideo() ? R.drawable.public_share_type_video_icon : 0);
                        img.setImageURI(Uri.fromFile(new File(model.path)), cellSize, cellSize);
                        // The badge shows the 1-based tick order, so the third ticked photo shows
                        // 3. Cells that are not ticked get index -1, and their badge is hidden.
                        int index = mChosen.indexOf(model);
                        check.setVisibility(index >= 0 ? View.VISIBLE : View.GONE);
                        check.setText(String.valueOf(index + 1));
                    }

                    @Override
                    public void onClickItem(Media model, int position) {
                        choose(model);
                    }
                };
            }
        };
        RecyclerView grid = (RecyclerView) findViewById(R.id.media_picker_grid);
        grid.setLayoutManager(new GridLayoutManager(this, 4));
        grid.setAdapter(mAdapter);
    }

    /** The photos and videos of the shared folders the mode offers, newest first. */
    private List<Media> listMedia() {
        List<Media> medias = new ArrayList<>();
        // Each of the three folders is walked recursively by addMedia into the one shared list.
        for (String folder : new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_MOVIES}) {
            addMedia(Environment.getExternalStoragePublicDirectory(folder), medias);
        }
        // Compares b before a, so larger lastModified times, the newer files, come first.
        Collections.sort(medias, new Comparator<Media>() {
            @Override
            public int compare(Media a, Media b) {
                return Long.compare(b.time, a.time);
            }
        });
        return medias;
    }

    private void addMedia(File directory, List<Media> medias) {
        // A null directory, or a listFiles call that returns null, adds nothing.
        File[] files = directory != null ? directory.listFiles() : null;
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            // Names starting with a dot are skipped before the directory check, so hidden folders
            // are not walked either.
            if (name.startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                addMedia(file, medias);
                continue;
            }
            Media media = new Media(file.getPath(), file.getPath(), "gallery", file.lastModified());
            // Photos are recognised by extension on the lowercased name: jpg, jpeg, png or webp.
            boolean photo = name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp");
            // Videos are kept unless the mode is photo-only (1 or 3). Photos are kept unless the
            // mode is video-only (4). A file that is neither a video nor a recognised photo is
            // dropped.
            if (media.isVideo() ? mMode != MODE_PHOTO && mMode != MODE_SHARE_PHOTO : photo && mMode != MODE_SHARE_VIDEO) {
                medias.add(media);
            }
        }
    }

    /** Ticks or unticks the media: a video goes alone, photos up to maxCount. */
    private void choose(Media media) {
        // remove returns true when the media was already ticked, which unticks it; the photos
        // ticked after it each move up one place in the numbering.
        if (!mChosen.remove(media)) {
            // Ticking a video, or ticking anything while a video is chosen, clears the selection
            // first, so a video always stands alone.
            if (media.isVideo() || (!mChosen.isEmpty() && mChosen.get(0).isVideo())) {
                mChosen.clear();
            }
            // With maxCount 9 and 9 photos ticked, a tenth tap only shows the limit toast. After
            // the clear above the list is empty, so a video reaches this limit only when maxCount
            // is 0.
            if (mChosen.size() >= mMaxCount) {
                ToastUtils.show(getApplicationContext(), getString(R.string.media_picker_photos, mMaxCount));
                return;
            }
            mChosen.add(media);
        }
        // The whole list is refreshed because unticking renumbers the other badges.
        mAdapter.notifyDataSetChanged();
    }

    private void done() {
        if (mChosen.isEmpty()) {
            ToastUtils.show(getApplicationContext(), R.string.media_picker_none);
            return;
        }
        // The first ticked media decides the path; when it is a video, choose guarantees it is the
        // only one.
        Media first = mChosen.get(0);
        if (mMode >= MODE_SHARE) {
            Bundle params = new Bundle();
            // The editor and the publisher receive these under the plain keys partyId, partyTitle
            // and petId, each missing id defaulting to 0.
            params.putLong("partyId", getIntent().getLongExtra(EXTRA_PARTY_ID, 0));
            params.putString("partyTitle", getIntent().getStringExtra(EXTRA_PARTY_TITLE));
            params.putLong("petId", getIntent().getLongExtra(EXTRA_PET_ID, 0));
            if (first.isVideo()) {
                startActivityForResult(VideoPrettyActivity.getLaunchIntentToShare(this, first.path, null, params), REQUEST_CODE_NEXT);
            } else {
                SharePublishActivity.launchForResult(this, new ArrayList<>(mChosen), REQUEST_CODE_NEXT, params);
            }
        } else if (first.isVideo()) {
            startActivityForResult(VideoPrettyActivity.getLaunchIntentToPicker(this, first.path, null), REQUEST_CODE_NEXT);
        } else {
            ArrayList<GalleryFragment.ChoiceMedia> datas = new ArrayList<>();
            String[] uris = new String[mChosen.size()];
            for (int i = 0; i < mChosen.size(); i++) {
                GalleryFragment.ChoiceMedia choiceMedia = new GalleryFragment.ChoiceMedia(mChosen.get(i));
                // In this path croppedUri is simply the picked file's own uri.
                choiceMedia.croppedUri = Uri.fromFile(new File(mChosen.get(i).path)).toString();
                datas.add(choiceMedia);
                uris[i] = choiceMedia.croppedUri;
            }
            // The first photo's uri also becomes the result's data; mChosen cannot be empty here
            // because of the check at the top.
            setResult(RESULT_OK, new Intent().setData(Uri.parse(uris[0])).putExtra(EXTRA_URIS, uris).putExtra("datas", datas));
            finish();
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // The published share, or the edited video picked ("datas"), ends the picking.
        if (requestCode == REQUEST_CODE_NEXT && resultCode == RESULT_OK) {
            // The next screen's result intent is passed on unchanged, so the caller gets its
            // extras. A cancel on that screen leaves the picker open.
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
