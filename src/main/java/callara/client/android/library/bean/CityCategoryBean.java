package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * A category of city shops (hospitals, shops, grooming...).
 */
public class CityCategoryBean implements Serializable {
    private static final long serialVersionUID = -2526712364710360918L;

    public long id;
    public String name;
    public String icon;
}
