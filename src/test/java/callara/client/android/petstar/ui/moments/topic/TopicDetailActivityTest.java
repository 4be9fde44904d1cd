/*
 * Opens a topic's page straight from a launch intent carrying topicId and checks it against the
 * stub server: which posts it lists, following and unfollowing the topic, and its post count after
 * a post is deleted. Row 0 of the post list is the topic's header, which the test reads for the
 * follow button, the member count and the post count. Each openTopic builds a new activity, so
 * state that survives into it was kept by the server.
 */
package callara.client.android.petstar.ui.moments.topic;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import callara.client.android.AppTestCase;
import callara.client.android.library.account.Account;
import callara.client.android.petstar.R;

import static callara.client.android.petstar.ui.moments.MomentsTestUi.await;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.listShows;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.row;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.rowShowing;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.shows;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.tap;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.tapInDialog;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A topic's page, opened by its launch intent. */
public class TopicDetailActivityTest extends AppTestCase {

    private static RecyclerView openTopic(long topicId) {
        TopicDetailActivity topic = Robolectric.buildActivity(TopicDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class).putExtra("topicId", topicId))
                .setup().get();
        final RecyclerView posts = (RecyclerView) topic.findViewById(R.id.post_list_view);
        // Waits for the header to show the topic's name and for a known post to be listed, so
        // later checks do not run on a half-loaded list.
        await(() -> row(posts, 0) != null && shows(row(posts, 0), "Cat toys") && listShows(posts, "Puff chasing the red dot."));
        return posts;
    }

    private static String likeButton(RecyclerView posts) {
        return ((TextView) row(posts, 0).findViewById(R.id.like_btn)).getText().toString();
    }

    @Test
    public void listsItsPostsAndIsFollowedAndUnfollowed() {
        signIn("13800022971");
        final RecyclerView posts = openTopic(42003);
        assertTrue(listShows(posts, "Which toy does your cat never get tired of?"));
        // A post from outside the topic is not listed.
        assertFalse(listShows(posts, "Puff found a new place to sleep"));
        assertTrue(shows(row(posts, 0), "0 members"));

        View like = row(posts, 0).findViewById(R.id.like_btn);
        tap(like);
        // Following changes the button's text to "Following" and raises the member count from 0 to
        // 1.
        await(() -> likeButton(posts).contains("Following") && shows(row(posts, 0), "1 members"));
        // the server keeps it: opened again, the topic is followed
        RecyclerView again = openTopic(42003);
        // Opened again, the button still reads "Following", so the follow was stored.
        await(() -> likeButton(again).contains("Following"));

        tap(row(again, 0).findViewById(R.id.like_btn));
        await(() -> !likeButton(again).contains("Following") && shows(row(again, 0), "0 members"));
        // A third opening shows the unfollow was kept by the server too.
        RecyclerView third = openTopic(42003);
        await(() -> !likeButton(third).contains("Following"));
    }

    /** The topic's post count its header shows. */
    private static int postCount(RecyclerView posts) {
        for (String text : texts(row(posts, 0))) {
            // Matches only a whole text such as "12 posts" and takes the number before the space.
            if (text.matches("\\d+ posts")) {
                return Integer.parseInt(text.split(" ")[0]);
            }
        }
        throw new AssertionError("no post count shown");
    }

    @Test
    public void deletingMyPostTakesItOffTheTopicsCount() {
        Account me = signIn("13900004217");
        JsonObject post = new JsonObject();
        // The post goes straight into the stub server's store, owned by the signed-in user, in
        // circle 40001 and tagged with topic 42003, so the topic page lists it with a delete
        // control.
        post.addProperty("id", server.store.newId());
        post.addProperty("circleId", 40001);
        post.addProperty("uid", me.getUid());
        post.addProperty("type", 1);
        post.addProperty("content", "Her favourite feather wand");
        post.add("imageUrls", new JsonArray());
        JsonArray topicIds = new JsonArray();
        topicIds.add(42003);
        post.add("topicIds", topicIds);
        post.addProperty("createTime", System.currentTimeMillis());
        post.addProperty("replyTime", System.currentTimeMillis());
        server.store.insert("momentPosts", post);
        final RecyclerView posts = openTopic(42003);
        await(() -> listShows(posts, "Her favourite feather wand"));
        // Read once the post is listed, so the count includes it; deleting it must lower the count
        // by exactly one.
        int count = postCount(posts);

        tap(rowShowing(posts, "Her favourite feather wand").findViewById(R.id.delete_layout));
        // The delete is confirmed in a dialog by tapping OK.
        tapInDialog("OK");
        await(() -> !listShows(posts, "Her favourite feather wand"));
        assertEquals(count - 1, postCount(posts));
    }
}
