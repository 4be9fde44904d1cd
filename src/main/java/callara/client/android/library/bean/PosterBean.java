/*
 * Wraps a feed entry whose post payload arrives as an untyped object together with a numeric type.
 * Each typed getter converts post back to JSON through GsonUtils, parses it into its own bean
 * class and caches the result in a private field. getPoster uses type to choose which getter to
 * call. Because of the cache, changes to post after the first parse are not seen.
 */
package callara.client.android.library.bean;

import callara.client.android.support.GsonUtils;

public class PosterBean {
    public static class PosterType {
        public static final int TYPE_HELP = 1;
        public static final int TYPE_ADOPT = 2;
        public static final int TYPE_MATE = 3;
        public static final int TYPE_MOMENT = 4;
        public static final int TYPE_SHARE = 5;
        public static final int TYPE_WALK = 6;
        public static final int TYPE_JOIN = 7;
        public static final int TYPE_TOPIC = 8;
    }

    private ShareBean shareBean;
    private ExpertHelpBean expertHelpBean;
    private MomentPostBean momentPostBean;
    private AdoptDetailBean adoptDetailBean;
    private MateDetailBean mateDetailBean;
    private WalkPostBean walkPostBean;
    private MomentJoinBean momentJoinBean;

    public int type;
    public boolean isDisplayYear;
    /**
     * Untyped payload whose real shape is known only from type.
     */
    public Object post;

    public ShareBean getShareBean() {
        // The bean is parsed once and then reused; if the field is still null after a call, the
        // next call parses again.
        if(shareBean == null) {
            // Round-trips post through JSON so that whatever object the outer parse produced can
            // be read as the requested class.
            String json = GsonUtils.getInstance().parseIfNull(post);
            shareBean = GsonUtils.getInstance().parseIfNull(ShareBean.class, json);
        }
        return shareBean;
    }

    public ExpertHelpBean getExpertHelpBean() {
        if(expertHelpBean == null) {
            String json = GsonUtils.getInstance().parseIfNull(post);
            expertHelpBean = GsonUtils.getInstance().parseIfNull(ExpertHelpBean.class, json);
        }
        return expertHelpBean;
    }

    public MomentPostBean getMomentPostBean() {
        if(momentPostBean == null) {
            String json = GsonUtils.getInstance().parseIfNull(post);
            momentPostBean = GsonUtils.getInstance().parseIfNull(MomentPostBean.class, json);
        }
        return momentPostBean;
    }

    public AdoptDetailBean getAdoptDetailBean() {
        if(adoptDetailBean == null) {
            String json = GsonUtils.getInstance().parseIfNull(post);
            adoptDetailBean = GsonUtils.getInstance().parseIfNull(AdoptDetailBean.class, json);
        }
        return adoptDetailBean;
    }

    public MateDetailBean getMateDetailBean() {
        if(mateDetailBean == null) {
            String json = GsonUtils.getInstance().parseIfNull(post);
            mateDetailBean = GsonUtils.getInstance().parseIfNull(MateDetailBean.class, json);
        }
        return mateDetailBean;
    }

    public WalkPostBean getWalkPostBean() {
        if(walkPostBean == null) {
            String json = GsonUtils.getInstance().parseIfNull(post);
            walkPostBean = GsonUtils.getInstance().parseIfNull(WalkPostBean.class, json);
        }
        return walkPostBean;
    }

    public MomentJoinBean getMomentJoinBean() {
        if(momentJoinBean == null) {
            String json = GsonUtils.getInstance().parseIfNull(post);
            momentJoinBean = GsonUtils.getInstance().parseIfNull(MomentJoinBean.class, json);
        }
        return momentJoinBean;
    }

    public Poster getPoster() {
        Poster poster = null;
        // An unknown type leaves poster null, and TYPE_MOMENT and TYPE_TOPIC share one bean class.
        // Only the bean that matches type is parsed, so the other cached fields stay null.
        switch (type) {
            case PosterType.TYPE_SHARE:
                poster = getShareBean();
                break;
            case PosterType.TYPE_HELP:
                poster = getExpertHelpBean();
                break;
            case PosterType.TYPE_MOMENT:
            case PosterType.TYPE_TOPIC:
                poster = getMomentPostBean();
                break;
            case PosterType.TYPE_ADOPT:
                poster = getAdoptDetailBean();
                break;
            case PosterType.TYPE_MATE:
                poster = getMateDetailBean();
                break;
            case PosterType.TYPE_WALK:
                poster = getWalkPostBean();
                break;
            case PosterType.TYPE_JOIN:
                poster = getMomentJoinBean();
                break;
        }
        return poster;
    }
    
    public boolean isDisplayYear() {
        return isDisplayYear;
    }
}
