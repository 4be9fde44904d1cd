package callara.client.android.library.http.bean;

import java.util.List;

/**
 * What the user's trackers reported since the last poll: a new position ("location") or a change
 * of online status ("online"). seq is where the next poll goes on from.
 */
public class HardwareEventListBean {

    public long seq;
    public List<Event> events;

    public static class Event {
        public String type;
        public long petId;
        public int onlineStatus;
        public PetLocationBean location;
    }
}
