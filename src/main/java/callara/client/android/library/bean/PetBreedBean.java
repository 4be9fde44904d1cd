package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * A pet breed. raceId is the race it belongs to (1 dog); color is the label colour, e.g. "#ff8800".
 */
public class PetBreedBean implements Serializable {
    private static final long serialVersionUID = 2870359367016834552L;

    public long id;
    public int raceId;
    public String name;
    public String color;
    /**
     * 1 when the breed offers care reminders.
     */
    public int hasNotice;

    public boolean hasNotice() {
        return hasNotice == 1;
    }
}
