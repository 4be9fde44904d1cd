package callara.client.android.library.events.share;

import callara.client.android.library.bean.ShareBean;

/** Posted on the common bus by ShareController: the share in `share` was unliked. */
public class ShareUnLikeEvent {
    public ShareBean share;

    public ShareUnLikeEvent(ShareBean share) {
        this.share = share;
    }
}
