package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * A community shown in the "my community" row: its icon, its title and its post count.
 */
public class CommunityBean implements Serializable {

    private static final long serialVersionUID = -2748931605532981127L;

    public String icon;
    public String title;
    public int postCount;
}
