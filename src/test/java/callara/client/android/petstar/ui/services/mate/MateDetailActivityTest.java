/*
 * Signs in as the owner of the newest mate post and opens it from the mate list. It deletes the
 * post through the title bar's right view and checks both the server's store and the list. It then
 * opens the new first post, another owner's, and finds the delete action hidden. openFirst always
 * clicks the list's first row, so the same helper reaches a different post after the deletion.
 */
package callara.client.android.petstar.ui.services.mate;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import callara.client.android.AppTestCase;
import callara.client.android.library.bean.MateInfoBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.titlebar.TitleBar;

import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A mate post opened from the list: its owner deletes it and the list drops it; another's post
 * offers no delete.
 */
public class MateDetailActivityTest extends AppTestCase {

    @SuppressWarnings("unchecked")
    private static List<MateInfoBean> shown(MatePetActivity mates) {
        // The cast is unchecked because getAdapter is typed as a plain RecyclerView adapter; the
        // rows' beans are read through it.
        return ((CommonRcvAdapter<MateInfoBean>) ((RecyclerView) mates.findViewById(R.id.recycler_view)).getAdapter()).getData();
    }

    private static MateDetailActivity openFirst(MatePetActivity mates) {
        // Idling first lets the list lay out its first row, so that row has a view holder to
        // click.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((RecyclerView) mates.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
        return startNext(MateDetailActivity.class);
    }

    private static String text(MateDetailActivity detail) {
        return ((TextView) detail.findViewById(R.id.plain_text)).getText().toString();
    }

    @Test
    public void theOwnerDeletesAMatePost() {
        signIn("13800024010");
        MatePetActivity mates = Robolectric.buildActivity(MatePetActivity.class).setup().get();
        waitUntil(() -> shown(mates).size() == 20);
        assertEquals(73001, shown(mates).get(0).mateInfo.id);

        MateDetailActivity mine = openFirst(mates);
        // The post's text arrives after the screen opens. Waiting on it makes sure the delete
        // action's visibility is read for the loaded post.
        waitUntil(() -> text(mine).contains("Pet1, Corgi, looking for a male partner."));
        TitleBar titleBar = (TitleBar) mine.findViewById(R.id.titleBar);
        assertEquals(View.VISIBLE, titleBar.getRightView().getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        titleBar.getRightView().performClick();
        waitUntil(mine::isFinishing);
        assertNull(server.store.get("mates", 73001));
        // The list drops the deleted post without being reopened, and the next post moves to the
        // top.
        assertEquals(73002, shown(mates).get(0).mateInfo.id);

        MateDetailActivity others = openFirst(mates);
        waitUntil(() -> text(others).contains("Pet2, Poodle"));
        // For another owner's post, the delete action stays gone.
        assertEquals(View.GONE, ((TitleBar) others.findViewById(R.id.titleBar)).getRightView().getVisibility());
    }
}
