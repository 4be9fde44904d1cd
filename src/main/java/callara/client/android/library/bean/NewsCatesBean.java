package callara.client.android.library.bean;

import java.io.Serializable;

/** A news category (a tag of the News tab). */
public class NewsCatesBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public long categoryId;
    public String categoryName;
}
