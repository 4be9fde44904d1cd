package callara.client.android.petstar.module;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.picker.MediaPickerActivity;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.io.File;

/**
 * Picking a photo or video for the screen: the app's media picker (for one photo handed back to
 * the screen's onPickerImage, or to start a share) and the system camera (its photo handed back
 * the same way). PetstarActivity passes its activity results here first.
 */
public class PickerModule extends PetstarModule {

    static final int REQUEST_CODE_PICKER = 0x5101;
    static final int REQUEST_CODE_CAMERA = 0x5102;
    static final int REQUEST_CODE_SHARE = 0x5103;

    private File mCameraFile;

    public PickerModule(PetstarActivity activity) {
        super(activity);
    }

    /** One photo from the picker, handed to the screen's onPickerImage. */
    public void launchPickerForResult() {
        mActivity.startActivityForResult(MediaPickerActivity.getLaunchIntent(mActivity,
                MediaPickerActivity.MODE_PHOTO, 1, 0, null), REQUEST_CODE_PICKER);
    }

    /** A photo from the system camera, handed to the screen's onPickerImage. */
    public void launchSystemCameraToPictureForResult() {
        File dir = mActivity.getExternalCacheDir() != null ? mActivity.getExternalCacheDir() : mActivity.getCacheDir();
        mCameraFile = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
        if (intent.resolveActivity(mActivity.getPackageManager()) == null) {
            mCameraFile = null;
            ToastUtils.show(mActivity, R.string.picker_no_camera);
            return;
        }
        mActivity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /** Photos or a video to publish as a share. */
    public void launchPickerToShareForResult() {
        mActivity.startActivityForResult(MediaPickerActivity.getLaunchIntent(mActivity,
                MediaPickerActivity.MODE_SHARE, 9, 0, null), REQUEST_CODE_SHARE);
    }

    /** Photos (taken or picked) to publish as a share, for the pet of the screen's "petId" (the pet space's). */
    public void launchRecorderToShareOnlyPhoto() {
        mActivity.startActivity(MediaPickerActivity.getLaunchIntent(mActivity, MediaPickerActivity.MODE_SHARE_PHOTO, 9, 0, null)
                .putExtra(MediaPickerActivity.EXTRA_PET_ID, mActivity.getIntent().getLongExtra("petId", 0)));
    }

    /** A video (recorded or picked) to publish as a share, for the pet of the screen's "petId" (the pet space's). */
    public void launchRecorderToShareOnlyVideo() {
        mActivity.startActivity(MediaPickerActivity.getLaunchIntent(mActivity, MediaPickerActivity.MODE_SHARE_VIDEO, 1, 0, null)
                .putExtra(MediaPickerActivity.EXTRA_PET_ID, mActivity.getIntent().getLongExtra("petId", 0)));
    }

    /** Photos or a video to publish as a share into the party. */
    public void launchRecorderToShare(long partyId, String partyTitle) {
        mActivity.startActivity(MediaPickerActivity.getLaunchIntent(mActivity, MediaPickerActivity.MODE_SHARE, 9, partyId, partyTitle));
    }

    /** Photos to publish as a share into the party (0 for none). */
    public void launchRecorderToShareOnlyPhoto(long partyId, String partyTitle) {
        mActivity.startActivity(MediaPickerActivity.getLaunchIntent(mActivity, MediaPickerActivity.MODE_SHARE_PHOTO, 9, partyId, partyTitle));
    }

    /** A video to publish as a share into the party (0 for none). */
    public void launchRecorderToShareOnlyVideo(long partyId, String partyTitle) {
        mActivity.startActivity(MediaPickerActivity.getLaunchIntent(mActivity, MediaPickerActivity.MODE_SHARE_VIDEO, 1, partyId, partyTitle));
    }

    /** Takes the picker's and the camera's results; true when the result was one of them. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PICKER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri uri = data.getData();
                String[] uris = data.getStringArrayExtra(MediaPickerActivity.EXTRA_URIS);
                if (uri == null && uris != null && uris.length > 0) {
                    uri = Uri.parse(uris[0]);
                }
                if (uri != null) {
                    mActivity.onPickerImage(uri);
                }
            }
            return true;
        }
        if (requestCode == REQUEST_CODE_CAMERA) {
            File file = mCameraFile;
            mCameraFile = null;
            if (resultCode == Activity.RESULT_OK && file != null && file.exists()) {
                mActivity.onPickerImage(Uri.fromFile(file));
            }
            return true;
        }
        return requestCode == REQUEST_CODE_SHARE;
    }
}
