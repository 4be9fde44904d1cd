package callara.client.android.petstar.ui.shares;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;

/**
 * Publishing a share of a photo or a video. The plainest form of the screen: it opens under its
 * name with its title and shows the thumbnail of what is to be shared.
 */
public class SharePublishActivity extends PetstarActivity {

    /**
     * @param mediaUri the photo or video to share
     * @param thumbUri its thumbnail
     * @param isImage  a photo rather than a video
     * @param params   the caller's extras for the share, handed on unchanged
     */
    public static void launchForResult(Activity activity, Uri mediaUri, Uri thumbUri, boolean isImage, int requestCode,
                                       Bundle params) {
        Intent intent = new Intent(activity, SharePublishActivity.class)
                .putExtra("mediaUri", mediaUri)
                .putExtra("thumbUri", thumbUri)
                .putExtra("isImage", isImage)
                .putExtra("params", params);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_share_publish);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(getString(R.string.share_publish_title));
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View view) {
                onBackPressed();
            }
        });
        Uri thumbUri = getIntent().getParcelableExtra("thumbUri");
        if (thumbUri != null) {
            ((FrescoImageView) findViewById(R.id.share_publish_thumb)).setImageURI(thumbUri);
        }
    }
}
