package callara.client.android.library.events;

import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.PetBean;

/**
 * An expert help question was published: its category type, the pet it asks about and the
 * question.
 */
public class ExpertHelpPublishCompleteEvent {

    public final int mType;
    public final PetBean petBean;
    public final ExpertHelpBean expertHelpBean;

    public ExpertHelpPublishCompleteEvent(int type, PetBean petBean, ExpertHelpBean expertHelpBean) {
        this.mType = type;
        this.petBean = petBean;
        this.expertHelpBean = expertHelpBean;
    }
}
