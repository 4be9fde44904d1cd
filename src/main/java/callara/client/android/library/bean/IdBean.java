package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * Answer of a create request: the id the server gave the new item.
 */
public class IdBean implements Serializable {
    private static final long serialVersionUID = -3062810917546405571L;

    public long id;
}
