package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ExpertHelpBean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of expert help questions and the count of all that match.
 */
public class GetExpertHelpListBean implements Serializable {
    private static final long serialVersionUID = 8702140669302531770L;

    public List<ExpertHelpBean> helps;
    public int count;
}
