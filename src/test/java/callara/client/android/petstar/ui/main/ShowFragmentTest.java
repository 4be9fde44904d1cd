/*
 * Drives MainActivity's Show tab through Robolectric; openShow is also the entry point
 * NewsFragmentTest uses. openShow signs in, sets up LauncherActivity and returns the started
 * MainActivity once its choice list holds data. row maps a data position to the adapter position
 * one higher, because the head row is position 0, and scrolls there so the view holder is bound.
 * texts collects the texts of the TextViews under a view. reload pulls the list to refresh and
 * waits for a new first page. The tests cover paging, the recommend page, likes and follows that
 * stay after a reload, and the special-care offer after a follow.
 */
package callara.client.android.petstar.ui.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import callara.client.android.AppTestCase;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.login.LauncherActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.tabstrip.PagerSlidingTabStrip;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Show tab, reached as a signed-in user would: LauncherActivity, then MainActivity's first
 * tab with its choice and recommend pages.
 */
public class ShowFragmentTest extends AppTestCase {

    public static MainActivity openShow(String phone) {
        signIn(phone);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        final MainActivity main = startNext(MainActivity.class);
        // Before layout the list is null and before loading its adapter is null, so both are
        // checked before the count.
        waitUntil(() -> choiceList(main) != null && choiceList(main).getAdapter() != null && dataCount(choiceList(main)) > 0);
        return main;
    }

    static RecyclerView choiceList(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.choice_shares_list_view);
    }

    static int dataCount(RecyclerView list) {
        // getDataCount counts the data items, so it does not include the head row.
        return ((CommonRcvAdapter<?>) list.getAdapter()).getDataCount();
    }

    @SuppressWarnings("unchecked")
    static ShareBean share(RecyclerView list, int dataPosition) {
        return ((CommonRcvAdapter<ShareBean>) list.getAdapter()).getData().get(dataPosition);
    }

    /** The view of a data row (the head row is position 0). */
    static View row(RecyclerView list, int dataPosition) {
        // Data position 0 is adapter position 1; scrolling and idling bind the holder, because
        // findViewHolderForAdapterPosition returns null for positions not laid out.
        list.scrollToPosition(dataPosition + 1);
        shadowOf(getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(dataPosition + 1).itemView;
    }

    /** The texts of the TextViews under a view, in layout order. */
    static List<String> texts(View view) {
        // Depth-first order means the texts come out in child order.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void choiceListLoadsAndPagesOn() {
        MainActivity main = openShow("13800000001");
        final RecyclerView list = choiceList(main);
        // The first page holds 20 shares.
        assertEquals(20, dataCount(list));
        // newest choice first, with its author
        assertEquals(51025, share(list, 0).id);
        assertTrue(texts(row(list, 0)).contains("Coco"));
        // Scrolling to the last item loads the next page; 25 items means 5 more, and if the ids
        // count down from 51025, index 24 is 51025 - 24 = 51001.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitUntil(() -> dataCount(list) == 25);
        assertEquals(51001, share(list, 24).id);
    }

    @Test
    public void recommendPageShowsPetsUsersAndSections() {
        final MainActivity main = openShow("13800000001");
        ((PagerSlidingTabStrip) main.findViewById(R.id.pager_tabstrip_shared)).getTabView(1).performClick();
        waitUntil(() -> {
            RecyclerView sections = (RecyclerView) main.findViewById(R.id.recycler_view);
            return sections != null && sections.getAdapter() != null && dataCount(sections) > 1;
        });
        RecyclerView sections = (RecyclerView) main.findViewById(R.id.recycler_view);
        List<String> shown = new ArrayList<>();
        // Runs from 1 to dataCount inclusive because adapter positions are shifted by the head
        // row.
        for (int i = 1; i <= dataCount(sections); i++) {
            sections.scrollToPosition(i);
            shadowOf(getMainLooper()).idle();
            shown.addAll(texts(sections.findViewHolderForAdapterPosition(i).itemView));
        }
        // find friends first, then star pets, the latest, boys and girls (users) and the most liked
        assertTrue(shown.toString(), shown.contains(main.getString(R.string.pet_text_2436)));
        assertTrue(shown.contains(main.getString(R.string.star_hot_people)));
        assertTrue(shown.contains("Star of the week"));
        assertTrue(shown.contains(main.getString(R.string.moments_post_list_category_new)));
        assertTrue(shown.contains(main.getString(R.string.pet_text_2435)));
        assertTrue(shown.contains(main.getString(R.string.pet_text_2431)));
    }

    @Test
    public void likeAndUnlikeChangeTheCountAndStayAfterAReload() {
        final MainActivity main = openShow("13800000001");
        final RecyclerView list = choiceList(main);
        final TextView like = (TextView) row(list, 0).findViewById(R.id.share_item_like);
        // Before any like, the label shows the share_like string rather than a count.
        assertEquals(main.getString(R.string.share_like), like.getText().toString());
        like.performClick();
        // Both the label and the server's like count for share 51025 must reach 1.
        waitUntil(() -> "1".equals(like.getText().toString()) && likes(51025) == 1);
        assertTrue(like.isSelected());

        // a pull to refresh that brings the same first share also brings the recommended users
        reload(list);
        // After the reload, data position 1 carries the card of recommended users.
        assertTrue(share(list, 1).mRecommendAttentionBean.attentions.size() > 0);
        final TextView liked = (TextView) row(list, 0).findViewById(R.id.share_item_like);
        assertEquals("1", liked.getText().toString());
        assertTrue(liked.isSelected());

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        liked.performClick();
        // Unliking restores the share_like label and removes the server's like.
        waitUntil(() -> main.getString(R.string.share_like).equals(liked.getText().toString()) && likes(51025) == 0);
        reload(list);
        assertEquals(0, share(list, 0).likeNum);
        assertFalse(row(list, 0).findViewById(R.id.share_item_like).isSelected());
    }

    @Test
    public void aFollowedAuthorStaysFollowedAfterAReload() {
        final MainActivity main = openShow("13800000001");
        final RecyclerView list = choiceList(main);
        final TextView follow = (TextView) row(list, 0).findViewById(R.id.share_title_attention);
        assertEquals(main.getString(R.string.share_title_attention), follow.getText().toString());
        follow.performClick();
        // The follow is done once the server store holds a follows row with toUid 21001.
        waitUntil(() -> !server.store.where("follows", "toUid", 21001).isEmpty());
        reload(list);
        assertEquals(main.getString(R.string.share_title_attention_on),
                ((TextView) row(list, 0).findViewById(R.id.share_title_attention)).getText().toString());
    }

    @Test
    public void theSpecialCareOfferAfterAFollowStaysThroughASmallScroll() {
        final MainActivity main = openShow("13800021002");
        final RecyclerView list = choiceList(main);
        // Scrolls to and binds the first data row before the manual scroll.
        row(list, 0);
        // the list was read a little way down before the follow
        list.scrollBy(0, 40);
        shadowOf(getMainLooper()).idle();
        // Adapter position 1 is data row 0, and its follow button is tapped.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.share_title_attention).performClick();
        waitUntil(() -> list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.share_title_special_attention).getVisibility() == View.VISIBLE);
        // a nudge of a few pixels doesn't take the offer away
        list.scrollBy(0, 5);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.share_title_special_attention).getVisibility());
    }

    /** The likes the server keeps for a share. */
    private static int likes(long shareId) {
        // Counts the shareLikes rows in the store with this share id.
        return server.store.where("shareLikes", "shareId", shareId).size();
    }

    /**
     * Pulls the choice list to refresh and waits for the server's first page with the card of
     * recommended users under its first share.
     */
    private static void reload(final RecyclerView list) {
        final ShareBean before = share(list, 0);
        ((PullToRefreshView) list.getParent()).setRefreshing();
        // A reference comparison detects that the first item was replaced; the count of 21 is one
        // more than the first page's 20, and data position 1 must hold the recommended-users card.
        waitUntil(() -> share(list, 0) != before && dataCount(list) == 21 && share(list, 1).mRecommendAttentionBean != null);
    }
}
