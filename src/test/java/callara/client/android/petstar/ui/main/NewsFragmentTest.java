/*
 * Drives MainActivity's News tab through Robolectric. openNews reuses ShowFragmentTest.openShow to
 * reach a signed-in MainActivity with its choice list loaded, then clicks the news tab.
 * openNewsOnWifi first makes the shadow ConnectivityManager report a connected wifi network and
 * registers the fixture video with ShadowMediaPlayer. currentList finds the current pager page's
 * RecyclerView from its position, and listShows checks that page's first title; most waits in the
 * tests rely on these two. The tests cover the server's categories and their lists, adding a
 * category, a visitor being sent to sign in, retrying after the server stops, and video autoplay.
 */
package callara.client.android.petstar.ui.main;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import callara.client.android.AppTestCase;
import callara.client.android.library.bean.NewsBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.login.LauncherActivity;
import callara.client.android.petstar.ui.login.StartActivity;
import callara.client.android.petstar.ui.news.NewsCategoryActivity;
import callara.client.android.petstar.ui.main.share.autoplay.ListItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.publicview.NewsHorizonTagView;
import callara.client.android.library.http.HttpProtocolFactory;
import petstar.server.PetstarServer;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The News tab, reached from MainActivity's tab bar: the categories in the tag strip, each
 * category's list, switching, retrying when the categories fail, and the autoplay of its videos.
 */
public class NewsFragmentTest extends AppTestCase {

    static MainActivity openNews() {
        MainActivity main = ShowFragmentTest.openShow("13800000001");
        // openShow has already waited for the Show tab's list, so the news tab is clicked on a
        // fully started activity.
        main.findViewById(R.id.tab_news).performClick();
        return main;
    }

    /** The news tab on wifi, where its videos autoplay, with its first category's list shown. */
    static MainActivity openNewsOnWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The arguments give a connected detailed state, the wifi type, subtype 0, available as
        // true, and a connected state.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // ShadowMediaPlayer needs media info registered for a data source before a player can use
        // it; MediaInfo(10000, 0) gives a duration of 10000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.fileUrl("moment_video_1.mp4")), new ShadowMediaPlayer.MediaInfo(10000, 0));
        final MainActivity main = openNews();
        waitUntil(() -> listShows(main, "Hot news 1"));
        return main;
    }

    static NewsHorizonTagView tags(MainActivity main) {
        return (NewsHorizonTagView) main.findViewById(R.id.horizontal_tag_view);
    }

    /** The list of the pager's current category page. */
    static RecyclerView currentList(MainActivity main) {
        // The pager is looked up from the root view because it sits outside the tag view's own
        // children.
        ViewPager pager = (ViewPager) tags(main).getRootView().findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            RecyclerView list = (RecyclerView) page.findViewById(R.id.news_list_view);
            // the pages sit side by side, each the pager's width plus its margin apart
            if (list != null && page.getLeft() == pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin())) {
                return list;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static CommonRcvAdapter<NewsBean> news(RecyclerView list) {
        return (CommonRcvAdapter<NewsBean>) list.getAdapter();
    }

    static boolean listShows(MainActivity main, String firstTitle) {
        RecyclerView list = currentList(main);
        // The null and count checks let this run inside waitUntil before the page, adapter or data
        // exist; only data item 0's title is compared.
        return list != null && list.getAdapter() != null && news(list).getDataCount() > 0
                && firstTitle.equals(news(list).getData().get(0).title);
    }

    @Test
    public void categoriesFromTheServerEachWithItsList() {
        final MainActivity main = openNews();
        // Three categories come from the server, and the third tab view must exist before the tabs
        // are read.
        waitUntil(() -> tags(main).getNewsCatesBean().size() == 3 && tags(main).getTabView(2) != null);
        assertEquals("Hot", ((TextView) tags(main).getTabView(0)).getText().toString());
        assertEquals("Cats", ((TextView) tags(main).getTabView(1)).getText().toString());
        assertEquals("Dogs", ((TextView) tags(main).getTabView(2)).getText().toString());
        // top news first, in the full-width row
        waitUntil(() -> listShows(main, "Hot news 1"));
        RecyclerView hot = currentList(main);
        // The Hot category's first page holds 20 items.
        assertEquals(20, news(hot).getDataCount());
        TextView title = (TextView) hot.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_news_title);
        assertEquals("Hot news 1", title.getText().toString());

        tags(main).getTabView(1).performClick();
        // Idling one second lets the pager finish moving to page 1 before currentList picks the
        // page at the current item.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> listShows(main, "Cat news 1"));
        // The Cats category's list holds 4 items.
        assertEquals(4, news(currentList(main)).getDataCount());
    }

    @Test
    public void aCategoryNotOnTheStripIsAddedKeptAndShown() {
        final MainActivity main = openNews();
        waitUntil(() -> tags(main).getNewsCatesBean().size() == 3 && tags(main).getTabView(2) != null);
        // The tag view's second child opens NewsCategoryActivity.
        tags(main).getChildAt(1).performClick();
        NewsCategoryActivity categories = startNext(NewsCategoryActivity.class);
        ViewGroup rows = (ViewGroup) categories.findViewById(R.id.news_category_list);
        rows.getChildAt(3).performClick(); // "Birds", not a default category
        waitUntil(categories::isFinishing);
        // The new tab is already on the strip before the activity result is delivered.
        assertEquals("Birds", ((TextView) tags(main).getTabView(3)).getText().toString());
        // Robolectric does not pass results back by itself, so the request intent main started for
        // a result is replayed with the category screen's result code and intent.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
        shadowOf(getMainLooper()).idle();
        // Handling the result moves the pager to index 3, the added category's page.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        // The server keeps the account's category ids, now four of them, with the added one last.
        assertEquals("[1,2,3,4]", server.store.get("userNewsCates", 20001).get("categoryIds").toString());
    }

    @Test
    public void aVisitorAddingACategoryIsSentToSignIn() {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        startNext(StartActivity.class).findViewById(R.id.visitor).performClick();
        final MainActivity main = startNext(MainActivity.class);
        main.findViewById(R.id.tab_news).performClick();
        waitUntil(() -> tags(main).getNewsCatesBean().size() == 3 && tags(main).getTabView(2) != null);
        tags(main).getChildAt(1).performClick();
        NewsCategoryActivity categories = startNext(NewsCategoryActivity.class);
        ((ViewGroup) categories.findViewById(R.id.news_category_list)).getChildAt(3).performClick(); // "Birds"
        // Picking a category as a visitor starts StartActivity instead of adding it.
        startNext(StartActivity.class);
    }

    @Test
    public void failedCategoriesCanBeRetried() throws Exception {
        int port = Integer.parseInt(server.getBaseUrl().substring(server.getBaseUrl().lastIndexOf(':') + 1));
        final MainActivity main = ShowFragmentTest.openShow("13800000001");
        // Stopping the server before the tab opens makes the category request fail.
        server.stop();
        main.findViewById(R.id.tab_news).performClick();
        final LoadingView loading = (LoadingView) tags(main).getRootView().findViewById(R.id.loadingView);
        // A failure shows the loading view with the load-fail string somewhere inside it, and
        // leaves the category list empty.
        waitUntil(() -> loading.getVisibility() == View.VISIBLE && tags(main).getNewsCatesBean().isEmpty()
                && hasText(loading, main.getString(R.string.uilibrary_load_fail)));

        server = PetstarServer.start(port);
        // The HTTP layer is pointed at the restarted server's base URL before the retry.
        HttpProtocolFactory.setBaseUrl(server.getBaseUrl());
        // Clicking the loading view retries the category request.
        loading.performClick();
        waitUntil(() -> tags(main).getNewsCatesBean().size() == 3 && loading.getVisibility() == View.GONE);
        waitUntil(() -> listShows(main, "Hot news 1"));
    }

    @Test
    public void theFirstFullyShownVideoPlaysAndStopsWhenScrolledAway() {
        final MainActivity main = openNewsOnWifi();
        final RecyclerView list = currentList(main);
        // The view holder is cast to CommonRcvAdapter.RcvAdapterItem to reach its item, a ListItem
        // whose isActive is read as playing.
        final ListItem first = (ListItem) ((CommonRcvAdapter.RcvAdapterItem) list.findViewHolderForAdapterPosition(0)).getItem();
        // the list picks the row to play once it has been laid out
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(first::isActive);

        // scrolled until the first row is less than half shown it stops; at rest one fully shown
        // row plays instead
        for (int i = 0; i < 20 && first.isActive(); i++) {
            list.scrollBy(0, 50);
            shadowOf(getMainLooper()).idle();
        }
        assertFalse(first.isActive());
        // A 1 px smooth scroll brings the list to rest, and the second of idling lets that settle
        // so a row can be picked.
        list.smoothScrollBy(0, 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only attached children are counted, and exactly one of them may be active.
        int playing = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            ListItem row = (ListItem) ((CommonRcvAdapter.RcvAdapterItem) list.getChildViewHolder(list.getChildAt(i))).getItem();
            playing += row.isActive() ? 1 : 0;
        }
        assertEquals(1, playing);
        assertFalse(first.isActive());
    }

    @Test
    public void aVideosThumbnailGivesWayWhileItPlaysAndComesBackWhenItStops() {
        final MainActivity main = openNewsOnWifi();
        final RecyclerView list = currentList(main);
        final ListItem first = (ListItem) ((CommonRcvAdapter.RcvAdapterItem) list.findViewHolderForAdapterPosition(0)).getItem();
        // Child 0 of the video player is the thumbnail.
        View thumb = ((ViewGroup) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.video_player)).getChildAt(0);
        assertEquals(View.VISIBLE, thumb.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(first::isActive);
        // While the video plays the thumbnail is GONE.
        assertEquals(View.GONE, thumb.getVisibility());

        for (int i = 0; i < 20 && first.isActive(); i++) {
            list.scrollBy(0, 50);
            shadowOf(getMainLooper()).idle();
        }
        assertFalse(first.isActive());
        assertEquals(View.VISIBLE, thumb.getVisibility());
    }

    /** Whether a TextView under the view shows the text. */
    static boolean hasText(View view, String text) {
        // Searches depth first and returns true at the first TextView whose text equals the given
        // one; any other view yields false.
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
