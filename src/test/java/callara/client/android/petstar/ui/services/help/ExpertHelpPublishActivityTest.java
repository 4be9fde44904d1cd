/*
 * Checks the question-asking screen against the fake server's store and the list that opened it.
 * openList, shown and click are also used by the detail-screen test. openList signs in and builds
 * the list until its first twenty questions show, shown reads the list adapter's beans, and click
 * runs pending main-looper work before clicking. ask fills in the title and text and presses the
 * title bar's right action. kept reads the stored question back by title, so each test checks what
 * the server received and then what the list shows.
 */
package callara.client.android.petstar.ui.services.help;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.AppTestCase;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;

import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Asking a question from the expert help list, of every expert or of one: the server keeps it and
 * the list shows it when it is of the category on screen; a question without its text is refused.
 */
public class ExpertHelpPublishActivityTest extends AppTestCase {

    static ExpertHelpActivity openList() {
        // The account signed in here is the one later checked as the question's uid, 20001.
        signIn("13800000001");
        // setup runs the activity through create, start and resume and makes it visible, so its
        // views and first loads exist.
        ExpertHelpActivity list = Robolectric.buildActivity(ExpertHelpActivity.class).setup().get();
        // Twenty rows is the first page. Tests that look rows up by id rely on that page having
        // arrived.
        waitUntil(() -> shown(list).size() == 20);
        return list;
    }

    static List<ExpertHelpBean> shown(ExpertHelpActivity list) {
        // The adapter is cast to the list's own PostAdapter to read the beans behind the rows.
        // Bean index i sits at RecyclerView position i + 1, after the head row.
        return ((ExpertHelpActivity.PostAdapter) ((RecyclerView) list.findViewById(R.id.post_list_view)).getAdapter()).getData();
    }

    static void click(View view) {
        // Idling the main looper for one simulated second first runs posted work such as layout,
        // so the view is ready when it is clicked.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    private static JsonObject kept(String title) {
        // Takes the first stored question whose title matches exactly. If none matches, get(0)
        // throws and the test fails.
        return server.store.where("helps", "title", title).get(0);
    }

    /** Fills in the question (the first category and pet stay chosen unless picked) and asks it. */
    private static void ask(ExpertHelpPublishActivity ask, String title, String content) {
        ((EditText) ask.findViewById(R.id.help_title)).setText(title);
        ((EditText) ask.findViewById(R.id.help_content)).setText(content);
        // The title bar's right view is the send action. ask does not wait afterwards, so callers
        // check the outcome themselves.
        click(((TitleBar) ask.findViewById(R.id.titleBar)).getRightView());
    }

    @Test
    public void aQuestionAboutMyPetIsKeptAndJoinsTheList() {
        ExpertHelpActivity list = openList();
        click(((TitleBar) list.findViewById(R.id.titleBar)).getRightView());
        ExpertHelpPublishActivity ask = startNext(ExpertHelpPublishActivity.class);
        // The categories are built as four radio buttons after the screen opens. Waiting for them
        // keeps the first one chosen by default when the question is sent.
        waitUntil(() -> ((RadioGroup) ask.findViewById(R.id.help_categories)).getChildCount() == 4);
        ask(ask, "Mimi scratches her ears", "Since yesterday, both ears. Could it be mites?");
        waitUntil(ask::isFinishing);

        // Health, about Mimi (a dog), of every expert
        JsonObject help = kept("Mimi scratches her ears");
        // The stored question carries the signed-in account, the first category (1), the first pet
        // and its race. Its expert is 0, for a question asked of every expert.
        assertEquals(20001, help.get("uid").getAsLong());
        assertEquals(1, help.get("type").getAsInt());
        assertEquals(30001, help.get("petId").getAsLong());
        assertEquals(1, help.get("raceId").getAsLong());
        assertEquals(0, help.get("professionalUid").getAsLong());
        // below the two pinned questions
        assertEquals("Mimi scratches her ears", shown(list).get(2).title);
    }

    @Test
    public void aQuestionToAnExpertNeedsItsText() {
        ExpertHelpActivity list = openList();
        RecyclerView experts = (RecyclerView) list.findViewById(R.id.brain_teams_recycler_view);
        // The button on the first expert row opens the ask screen aimed at that expert, whose name
        // the next check reads.
        click(experts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.anser_him));
        ExpertHelpPublishActivity ask = startNext(ExpertHelpPublishActivity.class);
        assertEquals("Dr. Lin", ((TextView) ask.findViewById(R.id.plain_text)).getText().toString());
        RadioGroup categories = (RadioGroup) ask.findViewById(R.id.help_categories);
        waitUntil(() -> categories.getChildCount() == 4);
        // Picking the second category makes the stored type 2 instead of 1.
        click(categories.getChildAt(1));

        // A text of one space counts as missing: the refusal toast shows and the screen stays
        // open.
        ask(ask, "How much should a corgi eat?", " ");
        assertEquals(ask.getString(R.string.infomation_not_all_fill_in), ShadowToast.getTextOfLatestToast());
        assertFalse(ask.isFinishing());

        ask(ask, "How much should a corgi eat?", "Mimi is 5 years old and 12 kg.");
        waitUntil(ask::isFinishing);
        // Feeding, asked of Dr. Lin; not a question of the Health list on screen
        JsonObject help = kept("How much should a corgi eat?");
        assertEquals(2, help.get("type").getAsInt());
        assertEquals(24001, help.get("professionalUid").getAsLong());
        // The list still shows the first category, so a question of the second category must not
        // be added to it.
        for (ExpertHelpBean shown : shown(list)) {
            assertFalse(shown.title.equals("How much should a corgi eat?"));
        }
    }
}
