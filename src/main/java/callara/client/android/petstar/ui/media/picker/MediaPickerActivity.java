package callara.client.android.petstar.ui.media.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;

/**
 * The media picker screen, in its plainest form: its title and what it was opened to pick
 * (photos, a video or either, how many, and for a share into a party, the party). Picked media
 * come back as the result extra "uris".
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
    private static final String EXTRA_MODE = "mode";
    private static final String EXTRA_MAX_COUNT = "maxCount";
    private static final String EXTRA_PARTY_ID = "partyId";
    private static final String EXTRA_PARTY_TITLE = "partyTitle";

    /**
     * @param partyId    the party a share goes into, 0 for none
     * @param partyTitle its title
     */
    public static Intent getLaunchIntent(Context context, int mode, int maxCount, long partyId, String partyTitle) {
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
        titleBar.setLeftViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        int mode = getIntent().getIntExtra(EXTRA_MODE, MODE_PICK);
        int maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 9);
        String text;
        if (mode == MODE_PHOTO || mode == MODE_SHARE_PHOTO) {
            text = getString(R.string.media_picker_photos, maxCount);
        } else if (mode == MODE_SHARE_VIDEO) {
            text = getString(R.string.media_picker_video);
        } else {
            text = getString(R.string.media_picker_photos_or_video, maxCount);
        }
        if (mode >= MODE_SHARE) {
            text = text + "\n" + getString(R.string.media_picker_to_share);
            String partyTitle = getIntent().getStringExtra(EXTRA_PARTY_TITLE);
            if (getIntent().getLongExtra(EXTRA_PARTY_ID, 0) > 0 && !TextUtils.isEmpty(partyTitle)) {
                text = text + "\n" + getString(R.string.media_picker_party, partyTitle);
            }
        }
        ((TextView) findViewById(R.id.content)).setText(text);
    }
}
