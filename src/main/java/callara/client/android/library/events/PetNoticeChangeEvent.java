package callara.client.android.library.events;

/**
 * Posted on the common bus by PetController when a pet's reminder changes: mode 1 it was opened,
 * mode 2 it was closed; nextTime is when it next comes due.
 */
public class PetNoticeChangeEvent {
    public static final int MODE_OPEN = 1;
    public static final int MODE_CLOSE = 2;

    public long petId;
    public int mode;
    public int noticeType;
    public long nextTime;

    public PetNoticeChangeEvent(long petId, int mode, int noticeType, long nextTime) {
        this.petId = petId;
        this.mode = mode;
        this.noticeType = noticeType;
        this.nextTime = nextTime;
    }
}
