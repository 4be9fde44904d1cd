/*
 * Turns a command string into a screen launch. A web address goes to the in-app web view; a
 * petstar link is mapped by its host and its id query to a moments screen, named by class string;
 * everything else ends in a toast. The handler keeps only the activity it launches from.
 */
package callara.client.android.petstar.commandhandler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.utils.ToastUtils;

/**
 * Runs an app command (an ad's or a share's redirect of open type 2): a web address opens in the
 * in-app web view; an in-app link (petstar://{kind}?id=..., see PetLinkConfig) opens the circle,
 * circle post or topic it names. Any other command is told to be unsupported.
 */
public class DraviDorCommandHandlers {

    private static final String SCHEME = "petstar";
    private static final String PACKAGE = "callara.client.android.petstar.ui.moments.";

    private final Activity mActivity;

    public DraviDorCommandHandlers(Activity activity) {
        mActivity = activity;
    }

    public void executeCommand(String command) {
        if (mActivity == null || TextUtils.isEmpty(command)) {
            return;
        }
        // Trimming before parsing keeps leading spaces from hiding the scheme, and the web branch
        // passes the trimmed text as well.
        Uri uri = Uri.parse(command.trim());
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            PublicWebViewActivity.launch(mActivity, command.trim(), "");
            return;
        }
        Intent intent = null;
        if (SCHEME.equalsIgnoreCase(scheme)) {
            long id = parseId(uri.getQueryParameter("id"));
            String kind = uri.getHost();
            if (id > 0 && "moment".equals(kind)) {
                // The target screens are named by string, so a renamed or moved class is caught
                // only by the resolveActivity check below.
                intent = new Intent().setClassName(mActivity, PACKAGE + "MomentsDetailActivity").putExtra("momentsId", id);
            } else if (id > 0 && "moments_post".equals(kind)) {
                intent = new Intent().setClassName(mActivity, PACKAGE + "MomentsPostDetailActivity")
                        .putExtra("momentsPostId", id).putExtra("showCircleInfo", true);
            } else if (id > 0 && "topic".equals(kind)) {
                intent = new Intent().setClassName(mActivity, PACKAGE + "topic.TopicDetailActivity").putExtra("topicId", id);
            }
        }
        // When no activity matches the class name, the toast is shown instead of calling
        // startActivity.
        if (intent != null && intent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(intent);
        } else {
            ToastUtils.show(mActivity, R.string.command_not_supported);
        }
    }

    private static long parseId(String id) {
        try {
            // Long.parseLong also throws NumberFormatException on values outside the long range,
            // so those become 0 too.
            return id == null ? 0 : Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
