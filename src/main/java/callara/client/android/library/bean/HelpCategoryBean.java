package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * A category of expert help questions: its type (the key the lists are asked by), name and small
 * icon.
 */
public class HelpCategoryBean implements Serializable {
    private static final long serialVersionUID = 2201467386516302785L;

    public int type;
    public String name;
    public String smallIcon;
}
