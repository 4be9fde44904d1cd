package callara.client.android.library.events.share;

import callara.client.android.library.bean.ShareBean;

/** Posted on the common bus by ShareController: the share in `share` was published. */
public class SharePublishEvent {
    public ShareBean share;

    public SharePublishEvent(ShareBean share) {
        this.share = share;
    }
}
