package callara.client.android.library.bean;

/** A star user of the recommend page: the user plus the picture (url) and line (title) shown. */
public class RecommondStarUserBean extends UserBean {
    private static final long serialVersionUID = 1L;

    public String url;
    public String title;
}
