package callara.client.android.library.events.share;

import callara.client.android.library.bean.ShareBean;

/** Posted on the common bus by ShareController: the share in `share` was deleted. */
public class ShareDeleteEvent {
    public ShareBean share;

    public ShareDeleteEvent(ShareBean share) {
        this.share = share;
    }
}
