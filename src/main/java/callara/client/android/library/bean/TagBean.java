package callara.client.android.library.bean;

import java.io.Serializable;

/** A tag of the choice share list (tagId selects the list, name is shown in the strip). */
public class TagBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public int tagId;
    public String name;
}
