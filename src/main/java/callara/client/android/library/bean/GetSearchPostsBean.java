package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * Answer of a post search.
 */
public class GetSearchPostsBean implements Serializable {
    private static final long serialVersionUID = -1146203559410382646L;
}
