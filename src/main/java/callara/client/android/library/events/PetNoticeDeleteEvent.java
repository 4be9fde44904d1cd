package callara.client.android.library.events;

/** Posted on the common bus by PetController: every reminder of the pet was removed. */
public class PetNoticeDeleteEvent {
    public long petId;

    public PetNoticeDeleteEvent(long petId) {
        this.petId = petId;
    }
}
