package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * The food a pet eats: its id and name.
 */
public class PetFoodBean implements Serializable {
    private static final long serialVersionUID = -1870395843417269032L;

    public long id;
    public String name;
}
