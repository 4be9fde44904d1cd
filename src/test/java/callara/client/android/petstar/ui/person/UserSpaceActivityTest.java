package callara.client.android.petstar.ui.person;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import callara.client.android.AppTestCase;
import callara.client.android.library.account.Account;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.decoration.RecordLabelDecoration;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.titlebar.TitleBar;

import java.io.File;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A user's space: header, pets, posts with paging and the cover, or the "no posts" row; following,
 * special care and the blacklist from the space and from the user's details, each kept by the
 * server.
 */
public class UserSpaceActivityTest extends AppTestCase {

    private static UserSpaceActivity open(long uid) {
        final UserSpaceActivity space = Robolectric.buildActivity(UserSpaceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserSpaceActivity.class).putExtra("uid", uid)).setup().get();
        waitUntil(() -> title(space).length() > 0);
        return space;
    }

    private static String title(UserSpaceActivity space) {
        return ((TitleBar) space.findViewById(R.id.titleBar)).getTitleView().getText().toString();
    }

    private static String attentionLabel(UserSpaceActivity space) {
        return ((TextView) space.findViewById(R.id.attention_view)).getText().toString();
    }

    /** The follow of uid to toUid the server keeps, or null. */
    private static JsonObject follow(long uid, long toUid) {
        for (JsonObject follow : server.store.where("follows", "uid", uid)) {
            if (follow.get("toUid").getAsLong() == toUid) {
                return follow;
            }
        }
        return null;
    }

    /** The bottom bar's follow button (the header has a view of the same id: the follow count). */
    private static View followButton(UserSpaceActivity space) {
        return space.findViewById(R.id.bottom_layout).findViewById(R.id.attention_layout);
    }

    /** Whether a text view under the view shows the text. */
    public static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void click(View view) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    @Test
    public void anotherUsersSpaceShowsTheProfilePostsPagesAndCover() {
        Account account = signIn("13800000002");
        UserSpaceActivity space = open(23001);
        assertEquals("Coco", title(space));
        assertEquals(View.VISIBLE, space.findViewById(R.id.bottom_layout).getVisibility());
        final RecyclerView list = (RecyclerView) space.findViewById(R.id.recycle_view);
        final YCEpoxyAdapter adapter = (YCEpoxyAdapter) list.getAdapter();
        waitUntil(() -> adapter.getItemModelsCount() == 20);
        // the pets
        assertTrue(shows(list, "Biscuit"));
        assertTrue(shows(list, "Toffee"));
        // the end of the first page asks for the second: the 5 posts left, not the first page again
        list.scrollToPosition(adapter.getItemCount() - 1);
        waitUntil(() -> adapter.getItemModelsCount() >= 25);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(25, adapter.getItemModelsCount());
        // the cover is fetched from the server into the account's files
        File cover = DownloadController.generateDownloadImageSaveFile(account, server.fileUrl("user_cover_23001.png"));
        waitUntil(() -> cover.length() > 0);
    }

    @Test
    public void followSpecialCareAndUnfollowFromTheSpace() {
        signIn("13800000002");
        final UserSpaceActivity space = open(23003);
        assertEquals(space.getString(R.string.pet_text_300), attentionLabel(space));
        click(followButton(space));
        waitUntil(() -> attentionLabel(space).equals(space.getString(R.string.pet_text_346)));
        assertFalse(follow(20002, 23003).get("special").getAsBoolean());
        // a new follow offers special care at once
        click(latestPopup().getContentView().findViewById(R.id.popup_special_attention));
        waitUntil(() -> attentionLabel(space).equals(space.getString(R.string.special_care)));
        assertTrue(follow(20002, 23003).get("special").getAsBoolean());
        // under special care, the button unfollows at once
        click(followButton(space));
        waitUntil(() -> attentionLabel(space).equals(space.getString(R.string.pet_text_300)));
        assertNull(follow(20002, 23003));
    }

    @Test
    public void aNewUsersSpaceOpenedUnseenShowsNoPostsOnceSeen() throws Exception {
        long uid = signIn("13900000172").getUid();
        ActivityController<UserSpaceActivity> controller = Robolectric.buildActivity(UserSpaceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserSpaceActivity.class).putExtra("uid", uid));
        // not laid out: the empty first page arrives while no row is bound
        UserSpaceActivity space = controller.create().start().postCreate(null).resume().get();
        waitUntil(() -> title(space).length() > 0);
        finishBackgroundWork();
        controller.visible();
        waitUntil(() -> shows(space.findViewById(R.id.recycle_view), space.getString(R.string.no_posts_tip_me)));
        controller.pause().stop().destroy();
    }

    @Test
    public void recreatedSpaceShowsTheProfileAndPostsAgain() {
        signIn("13800000002");
        withoutCover(() -> {
            ActivityController<UserSpaceActivity> controller = Robolectric.buildActivity(UserSpaceActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), UserSpaceActivity.class).putExtra("uid", 23001L)).setup();
            waitUntil(() -> title(controller.get()).length() > 0);
            controller.recreate();
            final UserSpaceActivity space = controller.get();
            final RecyclerView list = (RecyclerView) space.findViewById(R.id.recycle_view);
            waitUntil(() -> ((YCEpoxyAdapter) list.getAdapter()).getItemModelsCount() == 20);
            assertEquals("Coco", title(space));
            assertTrue(shows(list, "Biscuit"));
        });
    }

    @Test
    public void postsLabelStaysAboveTheFirstPostWhileScrolling() {
        signIn("13800000002");
        withoutCover(() -> {
            UserSpaceActivity space = open(23001);
            final RecyclerView list = (RecyclerView) space.findViewById(R.id.recycle_view);
            final YCEpoxyAdapter adapter = (YCEpoxyAdapter) list.getAdapter();
            waitUntil(() -> adapter.getItemModelsCount() == 20);
            RecyclerView.ItemDecoration label = null;
            for (int i = 0; i < list.getItemDecorationCount(); i++) {
                if (list.getItemDecorationAt(i) instanceof RecordLabelDecoration) {
                    label = list.getItemDecorationAt(i);
                }
            }
            int first = adapter.getHeaderModelsCount();
            android.graphics.Rect offsets = new android.graphics.Rect();
            // each later post in turn at the top of the list, the one above it scrolled away
            for (int position = first + 1; position < first + 20; position++) {
                ((android.support.v7.widget.LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 800);
                View top = list.getLayoutManager().findViewByPosition(position);
                label.getItemOffsets(offsets, top, list, new RecyclerView.State());
                assertEquals("post at " + position, 0, offsets.top);
            }
        });
    }

    /**
     * Runs the steps with user 23001's space having no cover: the first test of the class fetches
     * it, and a second download of the same file in one class would not end.
     */
    private static void withoutCover(Runnable steps) {
        com.google.gson.JsonElement cover = server.store.get("profiles", 23001).remove("cover");
        try {
            steps.run();
        } finally {
            server.store.get("profiles", 23001).add("cover", cover);
        }
    }

    private static android.widget.PopupWindow latestPopup() {
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        return popup;
    }
}
