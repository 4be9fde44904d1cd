/*
 * Tests a pet's reminders list against the fake server. It covers which notice types are opened,
 * tapping opened tiles and type rows, opening reminders through the web setup screen and closing
 * them from the display screen, tile widths, item ids, and server-side rejections. openReminders
 * signs in, builds the space of pet MIMI, waits for its header and taps the reminders entry. row
 * finds a row by its type's name, position by position, and taps "show all" when it meets it.
 * Tests poll openedTypes after each change, because the list updates asynchronously.
 */
package callara.client.android.petstar.ui.pet.notice;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import callara.client.android.AppTestCase;
import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PetNoticeBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.webview.PetNoticeWebViewActivity;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.TimeUtils;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PetNoticeListActivityTest extends AppTestCase {

    /**
     * The pet whose space openReminders opens, with 20001 passed as its user id.
     */
    private static final long MIMI = 30001;

    /** The app's list of open screens outlives a test: the spaces left open are closed. */
    @After
    public void closeSpaces() {
        // Every PetSpaceActivity still tracked is finished, including the ones built directly with
        // Robolectric in openReminders.
        for (android.app.Activity space : ActivitiesHelper.getInstance().getTargetActivity(PetSpaceActivity.class)) {
            space.finish();
        }
    }

    /** My pet's space → the header's reminders entry → the reminders list. */
    private PetNoticeListActivity openReminders() {
        signIn("13800000001");
        // The space is built directly instead of being reached by taps. Its intent carries the pet
        // id, the user id and the signed-in account's user bean as extras.
        final PetSpaceActivity space = Robolectric.buildActivity(PetSpaceActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PetSpaceActivity.class).putExtra("petId", MIMI).putExtra("userId", 20001L)
                .putExtra("user", AccountManager.getInstance().getLoginAccount().makeUserBean())).setup().get();
        final RecyclerView list = space.findViewById(R.id.recycle_view);
        // Each poll lays the list out again, because the header holder only exists after layout. A
        // non-empty nickname shows that the pet's data has arrived.
        waitUntil(() -> {
            layout(list);
            RecyclerView.ViewHolder header = list.findViewHolderForAdapterPosition(0);
            TextView name = header == null ? null : (TextView) header.itemView.findViewById(R.id.nickname);
            return name != null && name.getText().length() > 0;
        });
        // The header is at adapter position 0, and its notice view opens the reminders list.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.notice).performClick();
        return startNext(PetNoticeListActivity.class);
    }

    private static PetNoticeAdapter adapter(PetNoticeListActivity reminders) {
        return (PetNoticeAdapter) ((RecyclerView) reminders.findViewById(R.id.list_view)).getAdapter();
    }

    /**
     * The row bound to the notice type: an opened notice's row, or the type's row. Opened notices
     * beyond the first two are behind "show all", which is tapped first.
     */
    private static View row(PetNoticeListActivity reminders, boolean opened, int type) {
        RecyclerView list = reminders.findViewById(R.id.list_view);
        // The type is an index into the dog reminders name array, so type 2 matches the third name
        // in that array.
        String name = reminders.getResources().getStringArray(R.array.remind_list_dog)[type];
        String showAll = reminders.getString(R.string.notice_show_all);
        for (int position = 0; position < adapter(reminders).getItemCount(); position++) {
            // Scrolling and then laying out binds the holder at each position in turn, so rows
            // below the 800-pixel box can be reached too.
            list.scrollToPosition(position);
            layout(list);
            View row = list.findViewHolderForAdapterPosition(position).itemView;
            // The "show all" row is a bare TextView. After one second of idling it is tapped,
            // which reveals the hidden opened notices. The search then starts again from position
            // 0, because positions have shifted.
            if (row instanceof TextView && showAll.contentEquals(((TextView) row).getText())) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                row.performClick();
                return row(reminders, opened, type);
            }
            // Opened tiles and type rows keep their names in different views: opened picks
            // notice_label and false picks tv_title. A row without that view gives null and is
            // skipped.
            TextView label = row.findViewById(opened ? R.id.notice_label : R.id.tv_title);
            if (label != null && name.contentEquals(label.getText())) {
                return row;
            }
        }
        // Reached only when no position matches, which fails the test and names the type.
        throw new AssertionError("no row for type " + type);
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    private static Set<Integer> openedTypes(PetNoticeListActivity reminders) {
        Set<Integer> types = new HashSet<>();
        // A set is used, so two notices of the same type count once.
        for (PetNoticeBean notice : adapter(reminders).getOpenedData()) {
            types.add(notice.type);
        }
        return types;
    }

    @Test
    public void remindersListShowsThePetsNoticesAndOpensOne() {
        PetNoticeListActivity reminders = openReminders();
        // The seeded notices of this pet open types 2 and 3. The full list holds one entry per dog
        // notice type.
        assertEquals(new HashSet<>(java.util.Arrays.asList(2, 3)), openedTypes(reminders));
        assertEquals(reminders.getResources().getIntArray(R.array.dog_notice_type).length, adapter(reminders).getData().size());
        // Tapping an opened tile leads to the display screen, which is titled with the notice's
        // name.
        row(reminders, true, 2).performClick();
        DisplayNoticeActivity display = startNext(DisplayNoticeActivity.class);
        assertEquals("Vaccination", ((callara.client.android.uilibrary.titlebar.TitleBar) display.findViewById(R.id.titleBar))
                .getTitleView().getText().toString());
    }

    @Test
    public void openingAReminderAddsItToTheListAndTheServer() {
        PetNoticeListActivity reminders = openReminders();
        // Tapping an unopened type row leads to the web setup screen, whose action button opens
        // the reminder.
        row(reminders, false, 5).performClick();
        PetNoticeWebViewActivity setup = startNext(PetNoticeWebViewActivity.class);
        setup.findViewById(R.id.action_button).performClick();
        waitUntil(setup::isFinishing);
        waitUntil(() -> openedTypes(reminders).contains(5));
        row(reminders, true, 5); // its tile under "My reminders" shows its name
        // Exactly one server record of type 5 must exist, so opening the reminder adds one record
        // and no duplicate.
        assertEquals(1, server.store.where("petNotices", "petId", MIMI).stream().filter(n -> n.get("type").getAsInt() == 5).count());
    }

    @Test
    public void dewormingInsideAndOutsideOpenTogether() {
        PetNoticeListActivity reminders = openReminders();
        row(reminders, false, 1).performClick();
        PetNoticeWebViewActivity setup = startNext(PetNoticeWebViewActivity.class);
        setup.findViewById(R.id.action_button).performClick();
        // Opening type 1 alone is expected to open type 4 as well.
        waitUntil(() -> openedTypes(reminders).contains(1) && openedTypes(reminders).contains(4));
    }

    @Test
    public void turningAReminderOffTakesItOutOfTheList() {
        PetNoticeListActivity reminders = openReminders();
        row(reminders, true, 3).performClick();
        DisplayNoticeActivity display = startNext(DisplayNoticeActivity.class);
        // On the display screen of an opened notice, the action button turns it off.
        display.findViewById(R.id.action_button).performClick();
        waitUntil(display::isFinishing);
        waitUntil(() -> !openedTypes(reminders).contains(3));
        assertTrue(server.store.where("petNotices", "petId", MIMI).stream().noneMatch(n -> n.get("type").getAsInt() == 3));
        // Runs main-thread work posted within the next second before the test ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aReminderTurnedOffAndOnAgainShowsItsNewDate() {
        PetNoticeListActivity reminders = openReminders();
        row(reminders, true, 2).performClick();
        startNext(DisplayNoticeActivity.class).findViewById(R.id.action_button).performClick();
        // The reminder is closed first, so opening it again writes a fresh server record. The tile
        // must then show that record's nextTime.
        waitUntil(() -> !openedTypes(reminders).contains(2));
        row(reminders, false, 2).performClick();
        startNext(PetNoticeWebViewActivity.class).findViewById(R.id.action_button).performClick();
        waitUntil(() -> openedTypes(reminders).contains(2));
        long nextTime = server.store.where("petNotices", "petId", MIMI).stream().filter(n -> n.get("type").getAsInt() == 2)
                .findFirst().get().get("nextTime").getAsLong();
        // The expected text is next_notice_label followed by nextTime formatted as yyyy.MM.dd.
        assertEquals(reminders.getString(R.string.next_notice_label) + TimeUtils.timeFormat("yyyy.MM.dd", nextTime),
                ((TextView) row(reminders, true, 2).findViewById(R.id.next_notice_time)).getText().toString());
    }

    @Test
    public void twoOpenedRemindersShareARowAndOneLeftFillsIt() {
        // Mimi with the vaccination and bath reminders opened; her reminders are put back afterwards
        java.util.List<com.google.gson.JsonObject> kept = server.store.where("petNotices", "petId", MIMI);
        // Every notice of the pet is removed and only types 2 and 3 are inserted, so exactly two
        // opened tiles exist. kept holds the original records for the restore.
        for (com.google.gson.JsonObject notice : kept) {
            server.store.remove("petNotices", notice.get("id").getAsLong());
        }
        for (int type = 2; type <= 3; type++) {
            com.google.gson.JsonObject notice = new com.google.gson.JsonObject();
            notice.addProperty("petId", MIMI);
            notice.addProperty("type", type);
            notice.addProperty("name", type == 2 ? "Vaccination" : "Bath");
            notice.addProperty("nextTime", 1893456000000L);
            server.store.insert("petNotices", notice);
        }
        try {
            PetNoticeListActivity reminders = openReminders();
            // Two opened tiles share the 480-pixel width at 240 each. After one is closed, the
            // other fills the whole 480.
            assertEquals(240, row(reminders, true, 2).getWidth());
            assertEquals(240, row(reminders, true, 3).getWidth());
            row(reminders, true, 3).performClick();
            DisplayNoticeActivity display = startNext(DisplayNoticeActivity.class);
            display.findViewById(R.id.action_button).performClick();
            waitUntil(() -> !openedTypes(reminders).contains(3));
            assertEquals(480, row(reminders, true, 2).getWidth());
        } finally {
            for (com.google.gson.JsonObject notice : server.store.where("petNotices", "petId", MIMI)) {
                server.store.remove("petNotices", notice.get("id").getAsLong());
            }
            for (com.google.gson.JsonObject notice : kept) {
                server.store.insert("petNotices", notice);
            }
        }
    }

    @Test
    public void anOpenedReminderTappedInTheListOfAllShowsItsNextDate() {
        PetNoticeListActivity reminders = openReminders();
        // Takes whichever notice is opened first and reads its nextTime from the server record of
        // the same type.
        final int type = adapter(reminders).getOpenedData().get(0).type;
        long nextTime = server.store.where("petNotices", "petId", MIMI).stream().filter(n -> n.get("type").getAsInt() == type)
                .findFirst().get().get("nextTime").getAsLong();
        // With opened set to false, the type's row in the full list is tapped instead of the tile.
        // The display screen must still show the next date through notice_display_next.
        row(reminders, false, type).performClick();
        DisplayNoticeActivity display = startNext(DisplayNoticeActivity.class);
        assertEquals(display.getString(R.string.notice_display_next, TimeUtils.timeFormat("yyyy.MM.dd", nextTime)),
                ((TextView) display.findViewById(R.id.plain_content)).getText().toString());
    }

    @Test
    public void everyReminderTypeRowHasItsOwnId() {
        PetNoticeListActivity reminders = openReminders();
        PetNoticeAdapter adapter = adapter(reminders);
        Set<Long> ids = new HashSet<>();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // Set.add returns false for a repeat, so the first repeated id fails and reports its
            // position.
            assertTrue("duplicate id at " + position, ids.add(adapter.getItemId(position)));
        }
    }

    @Test
    public void serverOpensOnlyTheOwnersRemindersOfThePetsRace() {
        Account account = signIn("13800000002");
        // type 6 is for race 1 only, and Bobo is of race 2; Mimi is not this user's pet
        assertEquals(400, open(account, 30002, 6));
        assertEquals(403, open(account, MIMI, 2));
        assertEquals(404, close(account, 30002, 2));
    }

    private static int open(Account account, long petId, int type) {
        // Only failures are captured. The wait ends once onError stores the exception, so these
        // helpers suit requests that are expected to fail.
        final AtomicReference<ClientException> error = new AtomicReference<>();
        PetController.getInstance().openPetNotice(account, petId, type, System.currentTimeMillis(), new Listener<PetNoticeBean>() {
            @Override
            public void onError(Controller controller, ClientException exception) {
                error.set(exception);
            }
        });
        waitUntil(() -> error.get() != null);
        return error.get().getCode();
    }

    private static int close(Account account, long petId, int type) {
        final AtomicReference<ClientException> error = new AtomicReference<>();
        PetController.getInstance().deletePetNotice(account, petId, type, new Listener<Boolean>() {
            @Override
            public void onError(Controller controller, ClientException exception) {
                error.set(exception);
            }
        });
        waitUntil(() -> error.get() != null);
        return error.get().getCode();
    }
}
