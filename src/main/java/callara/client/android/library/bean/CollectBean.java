/*
 * Holds a collected item whose payload targetObject arrives untyped. Each getter converts the
 * payload by serializing it back to JSON with GsonUtils and then parsing that JSON as the
 * requested class. The type field is never consulted, so the caller must pick the getter that
 * matches the item.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.support.GsonUtils;

public class CollectBean {

    public long id;
    public int type;

    public long createTime;
    public UserBean user;
    /**
     * Held as a plain Object. Every getter round-trips it through JSON, so each call builds a new
     * bean, and changes made to that bean are not written back here.
     */
    public Object targetObject;


    public ExpertHelpBean getExpertHelpBean(){
        String json = GsonUtils.getInstance().parseIfNull(targetObject);
        ExpertHelpBean bean = GsonUtils.getInstance().parseIfNull(ExpertHelpBean.class, json);
        return bean;
    }

    public MomentPostBean getMomentPostBean(){
        String json = GsonUtils.getInstance().parseIfNull(targetObject);
        MomentPostBean bean = GsonUtils.getInstance().parseIfNull(MomentPostBean.class, json);
        return bean;
    }

    public NewsInfoBean getNewsInfoBean(){
        String json = GsonUtils.getInstance().parseIfNull(targetObject);
        NewsInfoBean bean = GsonUtils.getInstance().parseIfNull(NewsInfoBean.class, json);
        return bean;
    }

    public BusinessInfoBean getBusinessInfoBean(){
        String json = GsonUtils.getInstance().parseIfNull(targetObject);
        BusinessInfoBean bean = GsonUtils.getInstance().parseIfNull(BusinessInfoBean.class, json);
        return bean;
    }

    public AdoptDetailBean getAdoptDetailBean(){
        String json = GsonUtils.getInstance().parseIfNull(targetObject);
        AdoptDetailBean bean = GsonUtils.getInstance().parseIfNull(AdoptDetailBean.class, json);
        return bean;
    }

    public MateDetailBean getMateDetailBean(){
        String json = GsonUtils.getInstance().parseIfNull(targetObject);
        MateDetailBean bean = GsonUtils.getInstance().parseIfNull(MateDetailBean.class, json);
        return bean;
    }
}
