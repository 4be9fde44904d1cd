/*
 * Runs AddPetActivity from each place that opens it and checks what each opener gets back. The add
 * helper types the name, waits until the breed spinner has its four entries, selects one by index,
 * saves, and waits for the screen to finish. The tests then read the pets array of the "users" row
 * on the test server, the login account, and the result intent. They pass that result back to the
 * opener with receiveResult where a result is used, then check what the opener shows or which
 * screen it starts next.
 */
package callara.client.android.petstar.ui.pet.me;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.AppTestCase;
import callara.client.android.ShadowAMap;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.main.MeFragmentTest;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.me.MyPetListActivity;
import callara.client.android.petstar.ui.services.mate.MatePetActivity;
import callara.client.android.petstar.ui.services.mate.MatePetChoiceActivity;
import callara.client.android.petstar.ui.walk.WalkNearListActivity;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a pet, as a new user would from Me, from the pets list, from the own space, from a walk
 * and from a mating ad: an empty name refused, the pet kept by the server and in the account,
 * handed back to the list, shown by the space, and the walk or the ad going on with it.
 */
public class AddPetActivityTest extends AppTestCase {

    /** Enters the name, picks the breed at the index once the breeds are there, and saves. */
    private static void add(AddPetActivity screen, String name, int breed) {
        Spinner breeds = (Spinner) screen.findViewById(R.id.pet_breed);
        // The breeds arrive asynchronously; four is the seeded count. Index 1 is saved as "Poodle"
        // and index 2 as "Ragdoll", as the later asserts show.
        waitUntil(() -> breeds.getAdapter() != null && breeds.getAdapter().getCount() == 4);
        ((EditText) screen.findViewById(R.id.pet_name)).setText(name);
        breeds.setSelection(breed);
        // The looper is moved on a second after selecting, so the selection has been handled
        // before save reads it.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.save).performClick();
        waitUntil(screen::isFinishing);
    }

    private static JsonArray petsOnServer(long uid) {
        // Returns the pets array of the user's row on the server.
        return server.store.get("users", uid).getAsJsonArray("pets");
    }

    @Test
    public void fromMeAnEmptyNameIsRefusedThenTwoPetsAreAddedToTheAccount() {
        MainActivity main = MeFragmentTest.openMe("13900000151");
        Account account = main.getLoginAccount();
        main.findViewById(R.id.pets_layout).performClick();
        AddPetActivity first = startNext(AddPetActivity.class);
        waitUntil(() -> ((Spinner) first.findViewById(R.id.pet_breed)).getCount() == 4);
        // Save is pressed with an empty name; the toast must appear and the screen must stay open.
        first.findViewById(R.id.save).performClick();
        assertEquals(first.getString(R.string.add_pet_name_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(first.isFinishing());

        add(first, "Dou", 1);
        JsonObject kept = petsOnServer(account.getUid()).get(0).getAsJsonObject();
        assertEquals("Dou", kept.get("name").getAsString());
        assertEquals("Poodle", kept.getAsJsonObject("breed").get("name").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
        // The result intent carries the new pet as a Serializable under "result", with the id the
        // server gave it.
        PetBean result = (PetBean) shadowOf(first).getResultIntent().getSerializableExtra("result");
        assertEquals(kept.get("id").getAsLong(), result.id);
        assertEquals("Dou", account.getPet(result.id).name);

        // now with a pet, Me opens the list, whose add row adds the second
        main.findViewById(R.id.pets_layout).performClick();
        Intent listIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<MyPetListActivity> list = Robolectric.buildActivity(MyPetListActivity.class, listIntent).setup();
        RecyclerView rows = (RecyclerView) list.get().findViewById(R.id.pets_recycler_view);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With one pet row, position 1 is the add row.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent addIntent = shadowOf(list.get()).getNextStartedActivityForResult().intent;
        AddPetActivity second = Robolectric.buildActivity(AddPetActivity.class, addIntent).setup().get();
        add(second, "Mimi", 2);
        // The add screen's result is handed to the list. After a pause and resume, the adapter
        // holds three rows: two pets and the add row.
        shadowOf(list.get()).receiveResult(addIntent, shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());
        list.pause().resume();
        assertEquals(2, petsOnServer(account.getUid()).size());
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("Ragdoll", account.getPets().get(1).breed.name);
    }

    /** The row under the view whose text view shows the text, or null. */
    private static View rowShowing(View view, String text) {
        // Searches depth first and returns the parent of the first TextView whose text matches;
        // that parent is taken as the row.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (View) view.getParent();
        }
        // Views that aren't groups have no children, so the loop ends at once for them.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View row = rowShowing(((ViewGroup) view).getChildAt(i), text);
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void theOwnSpaceShowsEachPetAddedFromIt() {
        long uid = signIn("13900000171").getUid();
        ActivityController<UserSpaceActivity> space = Robolectric.buildActivity(UserSpaceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserSpaceActivity.class).putExtra("uid", uid)).setup();
        View list = space.get().findViewById(R.id.recycle_view);
        for (String name : new String[]{"Dou", "Mimi"}) {
            // The add row is looked up by its title text on each pass, since it must still be
            // there after a pet was added.
            waitUntil(() -> rowShowing(list, space.get().getString(R.string.add_pet_title)) != null);
            rowShowing(list, space.get().getString(R.string.add_pet_title)).performClick();
            add(startNext(AddPetActivity.class), name, 1);
            // the pet row's pager shows the new pet, not the pages it had before
            waitUntil(() -> rowShowing(list, name) != null);
        }
        space.pause().stop().destroy();
    }

    @Test
    @Config(shadows = ShadowAMap.class)
    public void fromAWalkBackToTheWalkAndFromAMatingAdOnToTheAd() {
        // A last location is saved before the walk screen opens; the map in use is shadowed
        // through the test's config.
        ClientLocation here = new ClientLocation();
        here.latitude = 31.2300;
        here.longitude = 121.4730;
        ClientLocationStore.getInstance().saveLastClientLocation(here);
        signIn("13800022002");
        WalkNearListActivity walk = Robolectric.buildActivity(WalkNearListActivity.class).setup().get();
        // This account has no pet, so starting a walk leads to the add screen.
        walk.findViewById(R.id.start).performClick();
        add(startNext(AddPetActivity.class), "Lucky", 0);
        // the walk screen closed on the pet change, and opens again with the pet
        waitUntil(walk::isFinishing);
        startNext(WalkNearListActivity.class);

        // Signing in again switches to another account for the mating ad part.
        signIn("13800024001");
        MatePetActivity mate = Robolectric.buildActivity(MatePetActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        mate.findViewById(R.id.publish_mate_layout).performClick();
        // The dialog appears only after the ad screen's check, so the test waits until it is
        // showing before pressing the positive button.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        add(startNext(AddPetActivity.class), "Snow", 3);
        // After the pet is saved, the ad flow goes on to the pet choice screen, and the account
        // now has a pet.
        startNext(MatePetChoiceActivity.class);
        assertTrue(mate.getLoginAccount().hasPet());
    }
}
