package callara.client.android.library.events.share;

import callara.client.android.library.bean.ShareBean;

/** Posted on the common bus by ShareController: the share in `share` was liked. */
public class ShareLikeEvent {
    public ShareBean share;

    public ShareLikeEvent(ShareBean share) {
        this.share = share;
    }
}
