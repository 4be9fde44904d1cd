package callara.client.android.library.events;

/** Posted on the common bus when the signed-in account's pets change (added, edited, removed). */
public class AccountPetInfoChangeEvent {
}
