package callara.client.android.library.events;

import callara.client.android.library.bean.MomentPostBean;

/**
 * Posted after a post was published in a circle.
 */
public class MomentsPostPublishCompleteEvent {

    public final long momentsId;
    public final MomentPostBean momentPostBean;

    public MomentsPostPublishCompleteEvent(long momentsId, MomentPostBean momentPostBean) {
        this.momentsId = momentsId;
        this.momentPostBean = momentPostBean;
    }
}
