package callara.client.android.library;

/**
 * The in-app links sent with a share made inside the app (petstar://{kind}?id=...): they name what
 * was shared so the app can open it again.
 */
public class PetLinkConfig {

    private static final String SCHEME = "petstar://";

    private PetLinkConfig() {
    }

    public static String getShareInfoLink(long shareId) {
        return SCHEME + "share?id=" + shareId;
    }

    /** A circle. */
    public static String getMomentInfoLink(long momentId) {
        return SCHEME + "moment?id=" + momentId;
    }

    public static String getMomentsPostInfoLink(long postId) {
        return SCHEME + "moments_post?id=" + postId;
    }

    public static String getTopicInfoLink(long topicId) {
        return SCHEME + "topic?id=" + topicId;
    }

    public static String getPartyInfoLink(long partyId, int type) {
        return SCHEME + "party?id=" + partyId + "&type=" + type;
    }
}
