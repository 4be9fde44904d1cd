package callara.client.android.petstar.ui.moments.topic;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import callara.client.android.AppTestCase;
import callara.client.android.petstar.R;

import static callara.client.android.petstar.ui.moments.MomentsTestUi.await;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.listShows;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.row;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.shows;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.tap;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A topic's page, opened by its launch intent. */
public class TopicDetailActivityTest extends AppTestCase {

    private static RecyclerView openTopic(long topicId) {
        TopicDetailActivity topic = Robolectric.buildActivity(TopicDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class).putExtra("topicId", topicId))
                .setup().get();
        final RecyclerView posts = (RecyclerView) topic.findViewById(R.id.post_list_view);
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
        assertFalse(listShows(posts, "Puff found a new place to sleep"));
        assertTrue(shows(row(posts, 0), "0 members"));

        View like = row(posts, 0).findViewById(R.id.like_btn);
        tap(like);
        await(() -> likeButton(posts).contains("Following") && shows(row(posts, 0), "1 members"));
        // the server keeps it: opened again, the topic is followed
        RecyclerView again = openTopic(42003);
        await(() -> likeButton(again).contains("Following"));

        tap(row(again, 0).findViewById(R.id.like_btn));
        await(() -> !likeButton(again).contains("Following") && shows(row(again, 0), "0 members"));
        RecyclerView third = openTopic(42003);
        await(() -> !likeButton(third).contains("Following"));
    }
}
