/*
 * The owner opens their own space, finds the adoption post among their posts, opens its detail,
 * and deletes it with the title bar's right view. The test then checks both the server store and
 * the space's list. adoptPosition scans the epoxy adapter's item models for the one whose poster
 * is an AdoptDetailBean. It turns that index into an adapter position by adding the header count.
 * The position is computed again after each wait, because the models change as the posts load and
 * after the delete.
 */
package callara.client.android.petstar.ui.services.adopt;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import callara.client.android.AppTestCase;
import callara.client.android.library.bean.AdoptDetailBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.model.UserPostModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.titlebar.TitleBar;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * My adoption post, opened from my space: I delete it, and my space drops it.
 */
public class AdoptDetailActivityTest extends AppTestCase {

    /** The adapter position of the adoption post in the space, or -1. */
    private static int adoptPosition(YCEpoxyAdapter posts) {
        for (int i = 0; i < posts.getItemModelsCount(); i++) {
            if (((UserPostModel) posts.getItemModels().get(i)).getPoster() instanceof AdoptDetailBean) {
                // Item models come after the header models in the adapter. With 1 header and the
                // post at index 3, the position is 4.
                return posts.getHeaderModelsCount() + i;
            }
        }
        return -1;
    }

    @Test
    public void theOwnerDeletesAnAdoptionPostFromTheirSpace() {
        signIn("13800000002");
        UserSpaceActivity space = Robolectric.buildActivity(UserSpaceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserSpaceActivity.class).putExtra("uid", 20002L)).setup().get();
        RecyclerView list = (RecyclerView) space.findViewById(R.id.recycle_view);
        YCEpoxyAdapter posts = (YCEpoxyAdapter) list.getAdapter();
        // The posts load asynchronously, so the post's position is only read once it exists.
        waitUntil(() -> adoptPosition(posts) >= 0);
        // Scrolling and then idling for a second lets the row be bound before its holder is looked
        // up at that position.
        list.scrollToPosition(adoptPosition(posts));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.findViewHolderForAdapterPosition(adoptPosition(posts)).itemView.performClick();

        AdoptDetailActivity adopt = startNext(AdoptDetailActivity.class);
        TextView text = (TextView) adopt.findViewById(R.id.plain_text);
        waitUntil(() -> text.getText().toString().contains("A gentle Ragdoll kitten looks for a home."));
        TitleBar titleBar = (TitleBar) adopt.findViewById(R.id.titleBar);
        // The right view must be visible on the owner's post before it is tapped to delete.
        assertEquals(View.VISIBLE, titleBar.getRightView().getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        titleBar.getRightView().performClick();
        waitUntil(adopt::isFinishing);
        // The deleted post's record, 74001, must be gone from the server store.
        assertNull(server.store.get("adopts", 74001));
        // Leo's 7 questions and 2 circle posts stay
        waitUntil(() -> adoptPosition(posts) < 0 && posts.getItemModelsCount() == 9);
    }
}
