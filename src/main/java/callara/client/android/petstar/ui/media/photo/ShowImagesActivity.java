/*
 * Keeps the pictures from the intent in mUrls and keeps mPosition as an index into them.
 * showCurrent draws the picture at that index with its "n/count" title, and every change to the
 * index or the list goes through it. A tap on the picture moves the index forward and wraps
 * around. In edit mode the title bar's right button removes the current picture. finish writes the
 * remaining list as the result only in edit mode, so the back button and deleting the last picture
 * both hand it back the same way.
 */
package callara.client.android.petstar.ui.media.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows the pictures it is given, one at a time from the given one (a tap shows the next), with
 * "n/count" as its title. Opened to edit (launchToEdit), it lets the user delete pictures and
 * hands back the ones left in the result extra "uris".
 */
public class ShowImagesActivity extends PetstarActivity {

    public static final String EXTRA_URIS = "uris";
    private static final String EXTRA_POSITION = "position";
    private static final String EXTRA_EDIT = "edit";

    private final List<String> mUrls = new ArrayList<>();
    private int mPosition;
    private boolean mEdit;
    private TitleBar mTitleBar;
    private FrescoImageView mImageView;

    public static void launch(Activity activity, String url) {
        // A single picture, so taps on it do nothing because the list has only one entry.
        launchToPosition(activity, new String[]{url}, 0);
    }

    /** @param fromShare the picture of a share */
    public static void launch(Activity activity, String url, boolean fromShare) {
        launch(activity, url);
    }

    public static void launchToPosition(Activity activity, String[] urls, int position) {
        activity.startActivity(getIntent(activity, urls, position, false));
    }

    /** Shows the pictures with a delete button; the ones left come back in the result's "uris". */
    public static void launchToEdit(Activity activity, int requestCode, String[] uris, int position) {
        activity.startActivityForResult(getIntent(activity, uris, position, true), requestCode);
    }

    private static Intent getIntent(Activity activity, String[] urls, int position, boolean edit) {
        return new Intent(activity, ShowImagesActivity.class)
                .putExtra(EXTRA_URIS, urls)
                .putExtra(EXTRA_POSITION, position)
                .putExtra(EXTRA_EDIT, edit);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_show_images);
        String[] urls = getIntent().getStringArrayExtra(EXTRA_URIS);
        if (urls != null) {
            // If the extra is missing, the list stays empty, and showCurrent then shows a blank
            // title and no picture.
            mUrls.addAll(Arrays.asList(urls));
        }
        // The position is not checked here; showCurrent clamps it into the list.
        mPosition = getIntent().getIntExtra(EXTRA_POSITION, 0);
        mEdit = getIntent().getBooleanExtra(EXTRA_EDIT, false);
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        // Only edit mode gets the delete button, and edit mode is also the only one that sets a
        // result in finish.
        if (mEdit) {
            mTitleBar.setRightView(getString(R.string.show_images_delete));
            mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    deleteCurrent();
                }
            });
        }
        mImageView = (FrescoImageView) findViewById(R.id.image);
        mImageView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // With one picture the tap is ignored. Otherwise, for example, position 2 of 3
                // becomes (2+1)%3 = 0 and goes back to the first picture.
                if (mUrls.size() > 1) {
                    mPosition = (mPosition + 1) % mUrls.size();
                    showCurrent();
                }
            }
        });
        showCurrent();
    }

    private void deleteCurrent() {
        if (mUrls.isEmpty()) {
            return;
        }
        // Removing an entry shifts the later pictures down, so the same index now points at the
        // next picture. The index steps back only when the last entry was removed: deleting index
        // 2 of 3 leaves 2 pictures, and the index becomes 1.
        mUrls.remove(mPosition);
        if (mUrls.isEmpty()) {
            // Deleting the only remaining picture closes the screen, and finish then hands back an
            // empty array.
            finish();
            return;
        }
        if (mPosition >= mUrls.size()) {
            mPosition = mUrls.size() - 1;
        }
        showCurrent();
    }

    private void showCurrent() {
        if (mUrls.isEmpty()) {
            mTitleBar.setTitleView("");
            return;
        }
        // Clamps the index into 0..size-1, so an out-of-range position from the intent, such as 5
        // with 3 pictures, shows the third picture as 3/3.
        mPosition = Math.max(0, Math.min(mPosition, mUrls.size() - 1));
        mTitleBar.setTitleView((mPosition + 1) + "/" + mUrls.size());
        mImageView.setImageURI(mUrls.get(mPosition));
    }

    @Override
    public void finish() {
        if (mEdit) {
            // The result carries whatever remains, even when nothing was deleted.
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_URIS, mUrls.toArray(new String[0])));
        }
        super.finish();
    }
}
