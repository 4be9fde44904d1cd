package callara.client.android.itemdecoration;

/**
 * An adapter whose rows carry a header view (by id) that sticks to the top of the list while the
 * rest of its row scrolls under it.
 */
public interface StickyRecyclerHeadersAdapter {

    /** The id of the header view inside the row at the adapter position, or 0 for none. */
    int getStickerHeaderViewId(int position);
}
