package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * A care reminder of a pet (deworming, vaccination, bath...): its type, whether it is opened, and
 * when it next comes due.
 */
public class PetNoticeBean implements Serializable {
    private static final long serialVersionUID = 3164930542876613202L;

    public long petId;
    public int type;
    public String name;
    /**
     * When the reminder next comes due, in milliseconds.
     */
    public long nextTime;
    public boolean isOpen;

    public String getName() {
        return name;
    }

    public long getNextTime() {
        return nextTime;
    }
}
