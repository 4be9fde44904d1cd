/*
 * Pairs one expert help question with its answer list in a single serializable object; the two
 * fields are set independently.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.ExpertHelpReviewBean;

import java.io.Serializable;
import java.util.List;

/**
 * An expert help question and its answers, oldest first.
 */
public class GetExpertHelpDetailBean implements Serializable {
    private static final long serialVersionUID = -2715542869720196438L;

    /**
     * The question itself; it may be null while reviews is set.
     */
    public ExpertHelpBean help;
    public List<ExpertHelpReviewBean> reviews;
}
