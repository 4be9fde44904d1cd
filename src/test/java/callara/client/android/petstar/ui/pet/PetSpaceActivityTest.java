/*
 * Exercises the pet space, a pet's timeline of records, against the test server's store. Tests
 * reach it through the Me tab and the pets list, or build it directly from petId, userId and user
 * extras. They then check the header, paging, adding text, photo and event records, deleting by
 * long press, the pet card, recreation and the server's refusals. Helpers lay the RecyclerView out
 * at a fixed 480 by 800 so that holders exist. They read records straight from the Epoxy adapter's
 * UserPostModel items and take the expected total as the sum of the pet's "petRecords" and
 * "shares" rows. The last tests call PetController directly and compare the error codes it
 * reports.
 */
package callara.client.android.petstar.ui.pet;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.epoxy.EpoxyModel;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import callara.client.android.AppTestCase;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.PetEventBean;
import callara.client.android.library.bean.PetRecordBean;
import callara.client.android.library.bean.Poster;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.media.picker.MediaPickerActivity;
import callara.client.android.petstar.ui.media.picker.PickerTestUi;
import callara.client.android.petstar.ui.person.me.MyPetListActivity;
import callara.client.android.petstar.ui.person.model.UserPostModel;
import callara.client.android.petstar.ui.pet.other.OtherPetInfoActivity;
import callara.client.android.petstar.ui.shares.SharePublishActivity;
import callara.client.android.petstar.ui.shares.TextPublishActivity;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.exception.ClientException;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.TimeUtils;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PetSpaceActivityTest extends AppTestCase {

    /**
     * Seeded pet ids: the tests open MIMI as the pet of the 13800000001 account with owner uid
     * 20001, and BOBO with owner uid 20002.
     */
    private static final long MIMI = 30001;
    private static final long BOBO = 30002;

    /** The app's list of open screens outlives a test: the spaces left open are closed. */
    @After
    public void closeSpaces() {
        for (android.app.Activity space : ActivitiesHelper.getInstance().getTargetActivity(PetSpaceActivity.class)) {
            space.finish();
        }
    }

    /** Me tab → my pets → the pet's row → its space, with the first page of records loaded. */
    private PetSpaceActivity openMyPetSpace(String phone) {
        signIn(phone);
        // MyPetListActivity.launch needs a live activity, so the main screen is built first.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyPetListActivity.launch(main);
        MyPetListActivity pets = startNext(MyPetListActivity.class);
        RecyclerView list = pets.findViewById(R.id.pets_recycler_view);
        // The list is laid out and the looper is moved on a second before the click, so the row at
        // position 0 exists and any delayed work has run.
        layout(list);
        nextClick();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        PetSpaceActivity space = startNext(PetSpaceActivity.class);
        // Returns only once the first page of records is in the adapter.
        waitUntil(() -> !records(space).isEmpty());
        return space;
    }

    /**
     * Builds a space without going through the UI: petId and userId name the pet and its owner,
     * while the user extra is always the signed-in account's bean, even when userId is someone
     * else.
     */
    private PetSpaceActivity openSpace(long petId, long uid) {
        return Robolectric.buildActivity(PetSpaceActivity.class, new android.content.Intent(RuntimeEnvironment.getApplication(),
                PetSpaceActivity.class).putExtra("petId", petId).putExtra("userId", uid)
                .putExtra("user", callara.client.android.library.account.AccountManager.getInstance().getLoginAccount().makeUserBean()))
                .setup().get();
    }

    private static RecyclerView list(PetSpaceActivity space) {
        // Lays the list out before returning so that callers can find bound holders.
        RecyclerView list = space.findViewById(R.id.recycle_view);
        layout(list);
        return list;
    }

    /**
     * Collects only UserPostModel items, in list order, so rows such as the header are not counted
     * as records.
     */
    private static List<Poster> records(PetSpaceActivity space) {
        List<Poster> records = new ArrayList<>();
        RecyclerView list = space.findViewById(R.id.recycle_view);
        for (EpoxyModel<?> model : ((YCEpoxyAdapter) list.getAdapter()).getItemModels()) {
            if (model instanceof UserPostModel) {
                records.add(((UserPostModel) model).getPoster());
            }
        }
        return records;
    }

    private static int recordCount(long petId) {
        // A pet's timeline holds both its own records and the shares tagged with it, so the
        // expected count adds both tables.
        return server.store.where("petRecords", "petId", petId).size() + server.store.where("shares", "petId", petId).size();
    }

    /**
     * Scrolls first because findViewHolderForAdapterPosition returns null for a position that has
     * not been laid out.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Exact measure specs give the view a real size, so the RecyclerView binds children; without
     * this no holders exist.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    private static void nextClick() {
        // Moves the main looper's clock on one second, so anything posted with a delay up to then
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Each round scrolls to the last item to trigger the next page, then waits until the record
     * count grows or reaches the expected total.
     */
    private static void pageToTheEnd(PetSpaceActivity space, int expected) {
        RecyclerView list = list(space);
        // Stops after five rounds; at 32 records a page, that reaches 192 records at most. For
        // example, with 33 expected and 32 shown, one round loads the last record and the loop
        // ends.
        for (int i = 0; i < 5 && records(space).size() < expected; i++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            layout(list);
            // The count is copied to a final local so the lambda compares against the value from
            // before this scroll.
            final int before = records(space).size();
            waitUntil(() -> records(space).size() > before || records(space).size() >= expected);
        }
    }

    /** Opens the add-record panel from the add row and taps one of its entries. */
    private static void addRecordBy(PetSpaceActivity space, int entry) {
        // Position 1 is the add row, which an owner's space shows between the header and the
        // records.
        row(list(space), 1).performClick();
        PetRecordAddPanel panel = space.findViewById(R.id.record_add_panel);
        assertTrue(panel.isShowing());
        // The panel is shown before the looper is moved on; tapping an entry must close it.
        nextClick();
        panel.findViewById(entry).performClick();
        assertFalse(panel.isShowing());
    }

    @Test
    public void myPetsListOpensThePetSpace() {
        PetSpaceActivity space = openMyPetSpace("13800000001");
        // The space's activity key is the pet id as text.
        assertEquals(String.valueOf(MIMI), space.getActivityKey());
        View header = row(list(space), 0);
        assertEquals("Mimi", ((TextView) header.findViewById(R.id.nickname)).getText().toString());
    }

    @Test
    public void headerShowsDaysAtHomeLikesAndTheRemindersEntry() {
        // Counts the likes of every share tagged with the pet, which the header must total.
        long likes = 0;
        for (JsonObject share : server.store.where("shares", "petId", MIMI)) {
            likes += server.store.where("shareLikes", "shareId", share.get("id").getAsLong()).size();
        }
        PetSpaceActivity space = openMyPetSpace("13800000001");
        View header = row(list(space), 0);
        // The expected count runs from this fixed timestamp to now, formatted with the same string
        // resource that the header uses.
        long days = TimeUtils.getIntervalDay(1554076800000L, System.currentTimeMillis());
        assertEquals(space.getString(R.string.pet_text_247, days), ((TextView) header.findViewById(R.id.behind_days)).getText().toString());
        assertEquals(String.valueOf(likes), ((TextView) header.findViewById(R.id.like_num_txt)).getText().toString());
        // The owner's header shows the reminders entry; another user's pet hides it.
        assertEquals(View.VISIBLE, header.findViewById(R.id.notice).getVisibility());
    }

    @Test
    public void timelinePagesOnUntilEveryRecordIsShown() {
        // The total is read from the server before the space opens.
        int count = recordCount(MIMI);
        PetSpaceActivity space = openMyPetSpace("13800000001");
        // The first page holds 32 records.
        assertEquals(32, records(space).size());
        pageToTheEnd(space, count);
        List<Poster> records = records(space);
        assertEquals(count, records.size());
        // Each createTime must be strictly below the previous one: newest first, with no record
        // repeated across pages.
        for (int i = 1; i < records.size(); i++) {
            assertTrue(records.get(i - 1).getCreateTime() > records.get(i).getCreateTime());
        }
    }

    @Test
    public void addATextRecord() {
        PetSpaceActivity space = openMyPetSpace("13800000001");
        addRecordBy(space, R.id.text);
        TextPublishActivity publish = startNext(TextPublishActivity.class);
        ((EditText) publish.findViewById(R.id.content_edit)).setText("Mimi caught a moth");
        ((TitleBar) publish.findViewById(R.id.titleBar)).getRightView().performClick();
        waitUntil(publish::isFinishing);
        // The new record must appear at the top of the open timeline, without reopening it.
        waitUntil(() -> "Mimi caught a moth".equals(records(space).get(0).getContent()));
        assertEquals(PetRecordBean.TYPE_TEXT, records(space).get(0).getType());
    }

    @Test
    public void addAPhotoRecord() throws Exception {
        File photo = PickerTestUi.placePhoto("Camera/IMG_5.png");
        PetSpaceActivity space = openMyPetSpace("13800000001");
        addRecordBy(space, R.id.camera);
        PickerTestUi.pick(startNext(MediaPickerActivity.class), photo);
        SharePublishActivity publish = startNext(SharePublishActivity.class);
        ((EditText) publish.findViewById(R.id.share_publish_content)).setText("Mimi in the laundry basket");
        ((TitleBar) publish.findViewById(R.id.titleBar)).getRightView().performClick();
        waitUntil(publish::isFinishing);
        waitUntil(() -> "Mimi in the laundry basket".equals(records(space).get(0).getContent()));
        assertEquals(PetRecordBean.TYPE_IMAGE, records(space).get(0).getType());
    }

    @Test
    public void addAnEventRecordOnAChosenDate() {
        PetSpaceActivity space = openMyPetSpace("13800000001");
        addRecordBy(space, R.id.event);
        // The event entry opens a popup window, and the newest one is the event chooser.
        View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RecyclerView events = window.findViewById(R.id.list);
        layout(window);
        // The chooser lists one row for each row in the server's "petEvents" table.
        assertEquals(server.store.table("petEvents").size(), events.getAdapter().getItemCount());
        events.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Had a vaccination today", ((TextView) window.findViewById(R.id.event_content)).getText().toString());

        window.findViewById(R.id.date_text).performClick();
        ViewGroup dayWindow = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((DatePicker) dayWindow.getChildAt(1)).updateDate(2024, 4, 10);
        ((ViewGroup) dayWindow.getChildAt(0)).getChildAt(1).performClick();
        // DatePicker months count from zero, so month 4 shows as 5 in the date text, while
        // getMillsFromDate below is given 5 for the same day.
        assertEquals("5-10", ((TextView) window.findViewById(R.id.date_text)).getText().toString());
        nextClick();
        window.findViewById(R.id.ok).performClick();

        final long date = TimeUtils.getMillsFromDate(2024, 5, 10);
        // Looks for an event record whose createTime equals the chosen day, not the moment of
        // adding. If that record exists but has other content, the lambda returns false and the
        // wait goes on.
        waitUntil(() -> {
            for (Poster record : records(space)) {
                if (record.getType() == PetRecordBean.TYPE_EVENT && record.getCreateTime() == date) {
                    return "Had a vaccination today".equals(record.getContent());
                }
            }
            return false;
        });
    }

    @Test
    public void deleteARecordByLongPress() {
        PetSpaceActivity space = openMyPetSpace("13800000001");
        List<Poster> records = records(space);
        int index = 0;
        // Only a text record is deleted here, and the first one in the loaded page is used.
        while (records.get(index).getType() != PetRecordBean.TYPE_TEXT) {
            index++;
        }
        final Poster record = records.get(index);
        // header, add row, then the records
        row(list(space), index + 2).performLongClick();
        // A long press opens a MaterialDialog, and its first list item is the delete action.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView items = dialog.getRecyclerView();
        layout(items);
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The record must leave the adapter, and its "petRecords" row must be gone from the
        // server.
        waitUntil(() -> !records(space).contains(record));
        assertNull(server.store.get("petRecords", record.getId()));
    }

    @Test
    public void petCardShowsThePetAndItsOwner() {
        // The card's share count is checked against the number of shares tagged with the pet,
        // formatted with pet_text_1435.
        int shares = server.store.where("shares", "petId", MIMI).size();
        PetSpaceActivity space = openMyPetSpace("13800000001");
        ((TitleBar) space.findViewById(R.id.titleBar)).getRightView().performClick();
        PetCardActivity card = startNext(PetCardActivity.class);
        assertEquals("Mimi", ((TextView) card.findViewById(R.id.nickname)).getText().toString());
        assertEquals("Corgi", ((TextView) card.findViewById(R.id.breed)).getText().toString());
        assertEquals(card.getString(R.string.pet_text_1435, shares), ((TextView) card.findViewById(R.id.share_num)).getText().toString());
        assertEquals("Momo", ((TextView) card.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void anotherUsersPetShowsTheBreedAndOffersNoAddingOrDeleting() {
        signIn("13800000001");
        // Opens BOBO with owner uid 20002 while signed in as the 13800000001 account, so the space
        // is not the viewer's own.
        PetSpaceActivity space = openSpace(BOBO, 20002);
        waitUntil(() -> !records(space).isEmpty());
        View header = row(list(space), 0);
        // For someone else's pet, the behind_days view holds the breed instead of a day count.
        assertEquals("Ragdoll", ((TextView) header.findViewById(R.id.behind_days)).getText().toString());
        assertEquals(View.GONE, header.findViewById(R.id.notice).getVisibility());
        // no add row: the first item is a record, and a long press on it offers nothing
        assertTrue(((YCEpoxyAdapter) list(space).getAdapter()).getItemModels().get(0) instanceof UserPostModel);
        // Position 1 is a record here, and a long press on it must open no dialog.
        row(list(space), 1).performLongClick();
        assertNull(ShadowDialog.getLatestDialog());
        space.findViewById(R.id.info_view).performClick();
        startNext(OtherPetInfoActivity.class);
    }

    @Test
    public void pagingLoadsTheLastRecordWhenThereIsOneMoreThanAPage() {
        // Bobo's records made 33 in all: one page of 32 plus one
        int have = recordCount(BOBO);
        // Inserts enough "petRecords" rows to make 33. For example, with 20 already present, 13
        // rows are added, each with type 1 and createTimes one second apart.
        for (int i = 0; i < 33 - have; i++) {
            JsonObject row = new JsonObject();
            row.addProperty("petId", BOBO);
            row.addProperty("type", 1);
            row.addProperty("content", "Day " + i);
            row.addProperty("createTime", 1500000000000L + i * 1000L);
            server.store.insert("petRecords", row);
        }
        assertEquals(33, recordCount(BOBO));
        // This account's first pet is BOBO, so the space opened through the list is Bobo's.
        PetSpaceActivity space = openMyPetSpace("13800000002");
        assertEquals(32, records(space).size());
        pageToTheEnd(space, 33);
        assertEquals(33, records(space).size());
    }

    @Test
    public void recreatedSpaceShowsTheHeaderAndRecordsAgain() {
        signIn("13800000001");
        // The owner uid 20001 and the signed-in user's bean are passed, as the direct helper does.
        ActivityController<PetSpaceActivity> controller = Robolectric.buildActivity(PetSpaceActivity.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), PetSpaceActivity.class).putExtra("petId", MIMI)
                        .putExtra("userId", 20001L).putExtra("user",
                        callara.client.android.library.account.AccountManager.getInstance().getLoginAccount().makeUserBean())).setup();
        waitUntil(() -> !records(controller.get()).isEmpty());
        // recreate replaces the activity instance, so the new one has to load its header and
        // records again.
        controller.recreate();
        final PetSpaceActivity space = controller.get();
        waitUntil(() -> !records(space).isEmpty());
        assertEquals("Mimi", ((TextView) row(list(space), 0).findViewById(R.id.nickname)).getText().toString());
    }

    @Test
    public void deadPetWithoutAHomeDayShowsNoDayCount() {
        signIn("13800026001");
        PetSpaceActivity space = openSpace(36001, 26001);
        // Only a header model is awaited, because no records are expected for this pet.
        waitUntil(() -> ((YCEpoxyAdapter) list(space).getAdapter()).getHeaderModelsCount() > 0);
        TextView days = row(list(space), 0).findViewById(R.id.behind_days);
        // With no home day set, the header shows the day-count text formatted with -1.
        assertEquals(space.getString(R.string.pet_text_247, -1L), days.getText().toString());
    }

    @Test
    public void aPetNoOneHasClosesItsSpace() {
        signIn("13800000001");
        // The pet id 39999 is not in the seeded data, so the space finishes itself.
        PetSpaceActivity space = openSpace(39999, 20001);
        waitUntil(space::isFinishing);
    }

    @Test
    public void serverKeepsRecordsToTheOwnerAndToDatesFromTheBirthday() {
        // PetController is called without any screen, and each rule is checked through the error
        // code the server returns.
        Account account = signIn("13800000001");
        PetEventBean event = new PetEventBean();
        event.id = 60001;
        // a day before Mimi's birthday, someone else's pet, a share record, someone else's record
        assertEquals(400, addEvent(account, MIMI, event, 1546300800000L - 2 * 24 * 3600 * 1000L));
        // 403: BOBO is not a pet of this account.
        assertEquals(403, addEvent(account, BOBO, event, System.currentTimeMillis()));
        long shareId = server.store.where("shares", "petId", MIMI).get(0).get("id").getAsLong();
        // 404: a share id is not found among the pet's records when deleted as an image record.
        assertEquals(404, delete(account, MIMI, PetRecordBean.TYPE_IMAGE, shareId));
        long bobos = server.store.where("petRecords", "petId", BOBO).get(0).get("id").getAsLong();
        // 403 when Bobo's record is deleted under Bobo, and 404 when it is deleted under MIMI. The
        // row must survive both attempts.
        assertEquals(403, delete(account, BOBO, PetRecordBean.TYPE_TEXT, bobos));
        assertEquals(404, delete(account, MIMI, PetRecordBean.TYPE_TEXT, bobos));
        assertNotNull(server.store.get("petRecords", bobos));
    }

    @Test
    public void recordFromAShareIsAShareRecordPointingAtTheShare() {
        ShareBean share = new ShareBean();
        share.id = 51004;
        share.type = ShareBean.TYPE_VIDEO;
        // Building a record from a share makes it a share record, takes the video flag from the
        // share's type, and reuses the share id as its id.
        PetRecordBean record = new PetRecordBean(share);
        assertTrue(record.isShareRecord());
        assertTrue(record.isVideo());
        assertEquals(51004, record.getId());
    }

    /**
     * Only onError is overridden, and the helper waits for an error. It returns that exception's
     * code, for example 403 for another user's pet.
     */
    private static int addEvent(Account account, long petId, PetEventBean event, long date) {
        final AtomicReference<ClientException> error = new AtomicReference<>();
        PetController.getInstance().petRecordAddEvent(account, petId, event, date, new Listener<PetRecordBean>() {
            @Override
            public void onError(Controller controller, ClientException exception) {
                error.set(exception);
            }
        });
        waitUntil(() -> error.get() != null);
        return error.get().getCode();
    }

    private static int delete(Account account, long petId, int type, long recordId) {
        final AtomicReference<ClientException> error = new AtomicReference<>();
        // Only the id is set on the pet bean, which is all the delete call is given.
        callara.client.android.library.bean.PetBean pet = new callara.client.android.library.bean.PetBean();
        pet.id = petId;
        PetController.getInstance().petEventRecordDel(account, pet, type, recordId, new Listener<Boolean>() {
            @Override
            public void onError(Controller controller, ClientException exception) {
                error.set(exception);
            }
        });
        waitUntil(() -> error.get() != null);
        return error.get().getCode();
    }
}
