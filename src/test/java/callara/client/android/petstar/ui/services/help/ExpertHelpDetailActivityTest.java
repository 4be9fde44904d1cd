/*
 * Drives the question screen from the list screen, using helpers shared with the publishing test.
 * open finds a question's row by id, scrolls the list so that row is laid out, clicks it and takes
 * the detail screen that starts. One test reads the answers and sends a new one. It then hands the
 * detail's result back to the list by hand and checks the count both in the server's store and in
 * the list's row. The other test, as the question's author, deletes the question from the title
 * bar and checks the store and the list.
 */
package callara.client.android.petstar.ui.services.help;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

import callara.client.android.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static callara.client.android.petstar.ui.services.help.ExpertHelpPublishActivityTest.click;
import static callara.client.android.petstar.ui.services.help.ExpertHelpPublishActivityTest.openList;
import static callara.client.android.petstar.ui.services.help.ExpertHelpPublishActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A question opened from the list: its answers from the server, a new answer kept and counted in
 * the list on return; its author deletes it, and the list drops it.
 */
public class ExpertHelpDetailActivityTest extends AppTestCase {

    /** The question's index in the list. */
    private static int indexOf(ExpertHelpActivity list, long helpId) {
        // Walks the shown beans from the top until the id matches. The id must be among them: a
        // missing id runs the index past the end, and get throws.
        int index = 0;
        while (shown(list).get(index).id != helpId) {
            index++;
        }
        return index;
    }

    /** Opens the question from the list (whose head row comes first). */
    private static ExpertHelpDetailActivity open(ExpertHelpActivity list, long helpId) {
        int index = indexOf(list, helpId);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.post_list_view);
        // Adapter positions are one ahead of bean indexes because of the head row. Scrolling and
        // then idling a simulated second gives the row a view holder;
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        rows.scrollToPosition(index + 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(rows.findViewHolderForAdapterPosition(index + 1).itemView);
        return startNext(ExpertHelpDetailActivity.class);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static View deleteButton(ExpertHelpDetailActivity detail) {
        return ((TitleBar) detail.findViewById(R.id.titleBar)).getRightView();
    }

    @Test
    public void answersAreShownAndANewOneIsKeptAndCounted() {
        ExpertHelpActivity list = openList();
        // Leo's question about his cat, with Dr. Lin's answer
        ExpertHelpDetailActivity detail = open(list, 71002);
        LinearLayout answers = (LinearLayout) detail.findViewById(R.id.help_reviews);
        // One child per answer. The single answer already on the server must arrive before its
        // text is read.
        waitUntil(() -> answers.getChildCount() == 1);
        assertEquals("Dr. Lin: Offer wet food warmed a little; if she still won't eat for a day, see a vet.", text(answers.getChildAt(0)));
        // The signed-in account did not ask this question, so the delete action stays hidden.
        assertEquals(View.GONE, deleteButton(detail).getVisibility());

        ((EditText) detail.findViewById(R.id.review_edit)).setText("Ours liked a little chicken broth.");
        click(detail.findViewById(R.id.review_send));
        waitUntil(() -> answers.getChildCount() == 2);
        assertEquals("Momo: Ours liked a little chicken broth.", text(answers.getChildAt(1)));
        // The stored count rises from one to two with the answer just sent.
        assertEquals(2, server.store.get("helps", 71002).get("reviewCount").getAsInt());

        click(((TitleBar) detail.findViewById(R.id.titleBar)).getLeftView());
        // Robolectric does not pass a result between activities. The result the detail set on
        // leaving is delivered to the list here, against the request the list started the detail
        // with.
        shadowOf(list).receiveResult(shadowOf(list).peekNextStartedActivityForResult().intent,
                shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // The row's count can only have changed through that returned result. The question's index
        // is looked up again rather than assumed.
        assertEquals(2, shown(list).get(indexOf(list, 71002)).reviewCount);
    }

    @Test
    public void theAuthorDeletesAQuestion() {
        ExpertHelpActivity list = openList();
        // Momo's own question
        ExpertHelpDetailActivity detail = open(list, 71001);
        // Waits until the delete action shows for the question's author before pressing it.
        waitUntil(() -> deleteButton(detail).getVisibility() == View.VISIBLE);
        click(deleteButton(detail));
        waitUntil(detail::isFinishing);
        assertNull(server.store.get("helps", 71001));
        // With 71001 gone, 71002 is the first row the list shows, without the list being reopened.
        assertEquals(71002, shown(list).get(0).id);
    }
}
