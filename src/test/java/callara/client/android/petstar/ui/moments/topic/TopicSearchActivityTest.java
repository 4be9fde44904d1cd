/*
 * Opens the topic search from the publish screen's topic button by building the activity from the
 * intent the button started, then searches, picks a topic and hands it back to the publish screen.
 * Once that post is published, a second search from a new publish screen lists "Recently used"
 * first, with the topic picked, and still lists "Hot now".
 */
package callara.client.android.petstar.ui.moments.topic;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import callara.client.android.AppTestCase;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.moments.MomentsDetailActivityTest;
import callara.client.android.petstar.ui.moments.publish.MomentPostPublishActivity;
import callara.client.android.petstar.ui.moments.publish.MomentPostPublishActivityTest;
import callara.client.android.petstar.ui.moments.publish.TopicEditText;
import callara.client.android.uilibrary.publicview.SearchEditView;

import java.util.HashSet;
import java.util.List;

import static callara.client.android.petstar.ui.moments.MomentsTestUi.await;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.listShows;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.rowShowing;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.rowTexts;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picking a topic for a post by searching the circle's topics, from the publish screen's topic button. */
public class TopicSearchActivityTest extends AppTestCase {

    /** The topic search the publish screen's topic button opens. */
    private static TopicSearchActivity openSearch(MomentPostPublishActivity publish) {
        tap(publish.findViewById(R.id.input_bar).findViewById(R.id.topic_icon));
        Intent intent = shadowOf(publish).peekNextStartedActivityForResult().intent;
        // The started intent is only peeked, so it stays queued for the receiveResult call that
        // later hands the pick back to the publish screen.
        TopicSearchActivity search = Robolectric.buildActivity(TopicSearchActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) search.findViewById(R.id.recycler_view);
        // Waits for the search's first rows, the hot topics, to load.
        await(() -> list.getAdapter().getItemCount() > 0);
        return search;
    }

    @Test
    public void searchesTheCirclesRunningTopicsAndKeepsTheOnesUsedAsRecent() {
        signIn("13800022002");
        MomentPostPublishActivity publish = MomentPostPublishActivityTest.openPublish(MomentsDetailActivityTest.openCircle(40001));
        TopicSearchActivity search = openSearch(publish);
        final RecyclerView list = (RecyclerView) search.findViewById(R.id.recycler_view);
        tap(list); // the list laid out, each hot topic once
        List<String> hot = rowTexts(list);
        assertEquals("Hot now", hot.get(0));
        // A set of the texts has the same size as the list only if no text appears twice.
        assertEquals(new HashSet<>(hot).size(), hot.size());
        // Before any post with a topic, there is no recent section.
        assertFalse(listShows(list, "Recently used"));

        // The keyword field is the first child of the search bar.
        EditText keyword = (EditText) ((SearchEditView) search.findViewById(R.id.search_layout)).getChildAt(0);
        keyword.setText("cat");
        // The search is started with the editor's search action, as the keyboard's search key
        // would.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits until the hot list is replaced by topics matching "cat".
        await(() -> !listShows(list, "Hot now") && listShows(list, "Cat naps") && listShows(list, "Cat toys"));
        // the ended "Catwalk" is not offered
        assertFalse(listShows(list, "Catwalk"));
        tap(rowShowing(list, "Cat toys"));
        assertTrue(search.isFinishing());
        // The result carries the chosen topic as a serialized TopicBean under "topic", with id
        // 42003.
        assertEquals(42003, ((TopicBean) shadowOf(search).getResultIntent().getSerializableExtra("topic")).id);
        shadowOf(publish).receiveResult(shadowOf(publish).peekNextStartedActivityForResult().intent,
                shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // The publish screen's editor now holds that topic first.
        assertEquals(42003, ((TopicEditText) publish.findViewById(R.id.content)).getTopics().get(0).getId());
        MomentPostPublishActivityTest.publish(publish, "My cat only plays with string");

        // next time the topic used is offered first
        MomentPostPublishActivity next = MomentPostPublishActivityTest.openPublish(MomentsDetailActivityTest.openCircle(40001));
        // A new publish screen on the same circle opens a new search, whose rows are read in
        // order.
        List<String> recent = rowTexts((RecyclerView) openSearch(next).findViewById(R.id.recycler_view));
        assertEquals("Recently used", recent.get(0));
        // The topic used in the last post comes right after the "Recently used" header.
        assertEquals("Cat toys", recent.get(1));
        assertTrue(recent.contains("Hot now"));
    }
}
