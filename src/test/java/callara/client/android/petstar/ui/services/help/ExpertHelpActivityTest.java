package callara.client.android.petstar.ui.services.help;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import callara.client.android.AppTestCase;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.events.ExpertHelpPublishCompleteEvent;
import callara.client.android.library.bean.ProfessionalBean;
import callara.client.android.petstar.R;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;

import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Expert help: the categories from the server, each with its questions (pinned first, paged) and
 * its recommended experts, filtered by pet race.
 */
public class ExpertHelpActivityTest extends AppTestCase {

    private ExpertHelpActivity mActivity;
    private RecyclerView mList;

    private List<ExpertHelpBean> shown() {
        return ((ExpertHelpActivity.PostAdapter) mList.getAdapter()).getData();
    }

    private int experts() {
        RecyclerView strip = (RecyclerView) mActivity.findViewById(R.id.brain_teams_recycler_view);
        return strip.getAdapter().getItemCount();
    }

    /** Opens a menu and picks its entry at the index. */
    private void pick(int menuId, int index) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        mActivity.findViewById(menuId).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView()).getChildAt(index).performClick();
    }

    private void open() {
        signIn("13800000001");
        mActivity = Robolectric.buildActivity(ExpertHelpActivity.class).setup().get();
        mList = (RecyclerView) mActivity.findViewById(R.id.post_list_view);
        waitUntil(() -> shown().size() == 20);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void categoriesQuestionsAndExpertsByRaceWithPaging() {
        open();

        // the first category (Health): its experts, and its first page of 20 questions, pinned first
        assertEquals("Health", ((TextView) mActivity.findViewById(R.id.category_menu)).getText().toString());
        assertEquals(2, experts());
        assertEquals(71001, shown().get(0).id);
        assertEquals(71002, shown().get(1).id);
        assertTrue(shown().get(1).isTop());

        // scrolled to its end, the list asks for the questions older than the last one shown
        mList.scrollToPosition(mList.getAdapter().getItemCount() - 1);
        waitUntil(() -> shown().size() == 25);
        assertEquals(71025, shown().get(24).id);

        // cats only: 10 health questions, the pinned one first
        pick(R.id.race_menu, 2);
        waitUntil(() -> shown().size() == 10);
        assertEquals(71002, shown().get(0).id);
        for (ExpertHelpBean help : shown()) {
            assertTrue(help.title, help.title.startsWith("My cat"));
        }

        // Feeding keeps the race: its two cat questions and its own two experts
        pick(R.id.category_menu, 1);
        waitUntil(() -> shown().size() == 2 && experts() == 2);
        assertEquals(71027, shown().get(0).id);
        assertEquals(71029, shown().get(1).id);
        RecyclerView strip = (RecyclerView) mActivity.findViewById(R.id.brain_teams_recycler_view);
        assertEquals("Dr. Zhao", ((CommonRcvAdapter<ProfessionalBean>) strip.getAdapter()).getData().get(1).name);
    }

    @Test
    public void aNewQuestionJoinsTheListOnlyForItsCategoryAndItsPetsRace() {
        open();
        pick(R.id.race_menu, 2);
        waitUntil(() -> shown().size() == 10);
        // a Health question about a cat (the pet's id is not a race id) goes below the pinned one
        EventBusUtil.getInstance().getCommonEventBus().post(new ExpertHelpPublishCompleteEvent(1, pet(30001, 2), help(79001)));
        assertEquals(11, shown().size());
        assertEquals(79001, shown().get(1).id);
        // one about a dog, or in another category, does not
        EventBusUtil.getInstance().getCommonEventBus().post(new ExpertHelpPublishCompleteEvent(1, pet(2, 1), help(79002)));
        EventBusUtil.getInstance().getCommonEventBus().post(new ExpertHelpPublishCompleteEvent(2, pet(30001, 2), help(79003)));
        assertEquals(11, shown().size());
    }

    private static PetBean pet(long id, int raceId) {
        PetBean pet = new PetBean();
        pet.id = id;
        pet.breed = new PetBreedBean();
        pet.breed.raceId = raceId;
        return pet;
    }

    private static ExpertHelpBean help(long id) {
        ExpertHelpBean help = new ExpertHelpBean();
        help.id = id;
        help.type = 1;
        help.title = "New question " + id;
        return help;
    }
}
