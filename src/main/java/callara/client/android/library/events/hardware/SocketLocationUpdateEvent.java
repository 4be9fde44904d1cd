package callara.client.android.library.events.hardware;

import callara.client.android.library.http.bean.PetLocationBean;

/**
 * A pet tracker reported a new position (posted on the message bus).
 */
public class SocketLocationUpdateEvent {
    public PetLocationBean petLocationBean;

    public SocketLocationUpdateEvent(PetLocationBean petLocationBean) {
        this.petLocationBean = petLocationBean;
    }
}
