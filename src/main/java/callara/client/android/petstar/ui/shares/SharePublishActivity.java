/*
 * Gathers the media to publish from either launch form and shows an 80dp square thumbnail of each
 * in a row. The title bar's send button passes them all, with the caption, to
 * ShareController.publishShares. The caption must not be blank. Party and pet ids come from the
 * caller's params bundle, and the pet falls back to the account's first pet. On success the caller
 * gets RESULT_OK and the screen closes; on failure a toast shows the error detail and the screen
 * stays open for another try.
 */
package callara.client.android.petstar.ui.shares;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.Media;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Publishing a share: the picked photos or the edited video, a caption and a publish button. Each
 * photo becomes a share of its own with the caption, into the party the params name ("partyId")
 * and for their pet ("petId", else my first pet). ShareController posts each new share as a
 * SharePublishEvent; the result is then OK and the screen closes.
 */
public class SharePublishActivity extends PetstarActivity {

    /**
     * Filled once in onSafeCreate and sent whole to publishShares. It is final, so the list object
     * itself is never replaced.
     */
    private final ArrayList<Media> mMedias = new ArrayList<>();
    private EditText mContentEdit;
    /**
     * Holds the request from the latest send tap, so the next tap can hand it to cancelController
     * first.
     */
    private Controller mPublishController;

    /**
     * @param mediaUri the photo or video to share
     * @param thumbUri its thumbnail
     * @param isImage  a photo rather than a video
     * @param params   the caller's extras for the share, handed on unchanged
     */
    public static void launchForResult(Activity activity, Uri mediaUri, Uri thumbUri, boolean isImage, int requestCode,
                                       Bundle params) {
        // The single-media form. onSafeCreate turns these extras into one Media.
        Intent intent = new Intent(activity, SharePublishActivity.class)
                .putExtra("mediaUri", mediaUri)
                .putExtra("thumbUri", thumbUri)
                .putExtra("isImage", isImage)
                .putExtra("params", params);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The picked photos, each to be published as a share. */
    public static void launchForResult(Activity activity, ArrayList<Media> photos, int requestCode, Bundle params) {
        // The list goes in as a Serializable extra, matching the getSerializableExtra read in
        // onSafeCreate.
        activity.startActivityForResult(new Intent(activity, SharePublishActivity.class)
                .putExtra("medias", photos)
                .putExtra("params", params), requestCode);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_share_publish);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(getString(R.string.share_publish_title));
        titleBar.setLeftViewIsBack();
        // Back uses the plain click listener, not the not-fast one used for send, and goes through
        // onBackPressed.
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View view) {
                onBackPressed();
            }
        });
        titleBar.setRightView(getString(R.string.share_publish_send));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                publish();
            }
        });
        mContentEdit = (EditText) findViewById(R.id.share_publish_content);

        // If both forms were present in one intent, the photo list would come first and the single
        // media would be added after it.
        ArrayList<Media> photos = (ArrayList<Media>) getIntent().getSerializableExtra("medias");
        if (photos != null) {
            mMedias.addAll(photos);
        }
        Uri mediaUri = getIntent().getParcelableExtra("mediaUri");
        if (mediaUri != null) {
            Uri thumbUri = getIntent().getParcelableExtra("thumbUri");
            // A missing flag counts as a photo.
            boolean isImage = getIntent().getBooleanExtra("isImage", true);
            // With no thumbnail, the media path itself serves as the thumbnail. The source tag is
            // "camera", the time is now, and the mime type is image/jpeg or video/mp4 depending on
            // isImage.
            mMedias.add(new Media(mediaUri.getPath(), thumbUri != null ? thumbUri.getPath() : mediaUri.getPath(), "camera",
                    System.currentTimeMillis(), isImage ? "image/jpeg" : "video/mp4", 0L));
        }
        LinearLayout thumbs = (LinearLayout) findViewById(R.id.share_publish_medias);
        // Converted once and used for both the width and the height of every thumbnail.
        int size = ScreenUtils.dp2px(this, 80);
        for (Media media : mMedias) {
            FrescoImageView thumb = new FrescoImageView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
            layoutParams.rightMargin = ScreenUtils.dp2px(this, 4);
            thumbs.addView(thumb, layoutParams);
            // Each thumbnail is loaded from its file path at the square size.
            thumb.setImageURI(Uri.fromFile(new File(media.thumb)), size, size);
        }
    }

    private void publish() {
        String content = mContentEdit.getText().toString().trim();
        // The caption is trimmed first, so a caption of only spaces is refused and no request is
        // sent.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(getApplicationContext(), R.string.share_publish_no_caption);
            return;
        }
        Bundle params = getIntent().getBundleExtra("params");
        // Bundle.getLong returns 0 for a missing key, so a bundle without partyId sends 0, the
        // same as no bundle at all.
        long partyId = params != null ? params.getLong("partyId") : 0;
        long petId = params != null ? params.getLong("petId") : 0;
        // For example, with no petId and pets [id 7, id 9], petId becomes 7. With no pets, it
        // stays 0.
        if (petId <= 0 && getLoginAccount().hasPet()) {
            petId = getLoginAccount().getPets().get(0).id;
        }
        cancelController(mPublishController);
        // The same mMedias list and trimmed caption go to every publish attempt.
        mPublishController = registController(ShareController.getInstance().publishShares(getLoginAccount(), mMedias, content,
                partyId, petId, new Listener<List<ShareBean>>() {
                    @Override
                    public void onNext(Controller controller, List<ShareBean> result) {
                        // The result is set before finish so the caller receives RESULT_OK.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException exception) {
                        ToastUtils.show(getApplicationContext(), exception.getDetail());
                    }
                }));
    }
}
