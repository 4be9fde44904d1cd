package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * An event that can be written into a pet's records (a vaccination, a birthday...): its name, the
 * icon shown in the event grid and the sentence the record is written with.
 */
public class PetEventBean implements Serializable {
    private static final long serialVersionUID = -4790457238829134519L;

    public long id;
    public String name;
    public String icon;
    public String content;
}
