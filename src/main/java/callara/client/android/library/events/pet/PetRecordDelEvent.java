package callara.client.android.library.events.pet;

import callara.client.android.library.bean.PetRecordBean;

/** Posted on the common bus by PetController: the record was deleted from the pet's records. */
public class PetRecordDelEvent {
    public long petId;
    public PetRecordBean petRecordBean;

    public PetRecordDelEvent(long petId, PetRecordBean petRecordBean) {
        this.petId = petId;
        this.petRecordBean = petRecordBean;
    }
}
