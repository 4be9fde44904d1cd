/*
 * Drives the app from the Me tab through the pet list into a pet's space and its edit screen, then
 * checks the edit from end to end. The helpers lay out a RecyclerView at a fixed size so that its
 * first row exists, read the header's nickname, and find the pet's record inside its owner's
 * record in the fake server store. Each screen is taken with startNext right after the click that
 * opens it. Each waitUntil polls until data that loads asynchronously has arrived, so the asserts
 * after it see the loaded state.
 */
package callara.client.android.petstar.ui.pet.me;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

import callara.client.android.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.main.MeFragmentTest;
import callara.client.android.petstar.ui.person.me.MyPetListActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Editing my pet from its space: the name and breed prefilled, the change kept by the server and
 * the account, and the space's header showing it.
 */
public class EditPetInfoActivityTest extends AppTestCase {

    /** The pet's name in the space's header, once the header is the first row. */
    private static String nickname(RecyclerView list) {
        // Checking the item count first keeps firstRow from laying out an empty list. Before the
        // space has loaded, the result is null and the waitUntil condition stays false.
        View row = list.getAdapter().getItemCount() > 0 ? firstRow(list) : null;
        TextView name = row == null ? null : (TextView) row.findViewById(R.id.nickname);
        return name == null ? null : name.getText().toString();
    }

    /**
     * Rows are only bound during layout, so the list is measured and laid out in an exact 480×800
     * box. Idling the main looper then runs posted work. The result is null if no holder is bound
     * at position 0.
     */
    private static View firstRow(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        shadowOf(getMainLooper()).idle();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        return row == null ? null : row.itemView;
    }

    private static JsonObject boboOnServer() {
        // Pets are stored as an array inside the owner's record, user 20002. The pet with id 30002
        // is returned, or null if that user has no such pet.
        for (com.google.gson.JsonElement pet : server.store.get("users", 20002).getAsJsonArray("pets")) {
            if (pet.getAsJsonObject().get("id").getAsLong() == 30002) {
                return pet.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void namePrefilledThenChangedWithTheBreed() {
        MainActivity main = MeFragmentTest.openMe("13800000002");
        main.findViewById(R.id.pets_layout).performClick();
        MyPetListActivity pets = startNext(MyPetListActivity.class);
        firstRow((RecyclerView) pets.findViewById(R.id.pets_recycler_view)).performClick();
        PetSpaceActivity space = startNext(PetSpaceActivity.class);
        RecyclerView list = (RecyclerView) space.findViewById(R.id.recycle_view);
        // Waiting for the header name makes sure the space has loaded its pet before the info
        // entry is tapped.
        waitUntil(() -> "Bobo".equals(nickname(list)));
        space.findViewById(R.id.info_view).performClick();
        EditPetInfoActivity edit = startNext(EditPetInfoActivity.class);
        EditText name = (EditText) edit.findViewById(R.id.pet_name);
        Spinner breeds = (Spinner) edit.findViewById(R.id.pet_breed);
        assertEquals("Bobo", name.getText().toString());
        // The spinner only fills once the breeds are fetched, so the count of 4 is awaited before
        // the preselected breed is compared with the one on the server.
        waitUntil(() -> breeds.getCount() == 4);
        JsonObject before = boboOnServer();
        assertEquals(before.getAsJsonObject("breed").get("name").getAsString(), breeds.getSelectedItem());

        name.setText("Bobo Max");
        // Spinner position 0 is expected to map to breed id 101, which the account copy names
        // "Corgi".
        breeds.setSelection(0);
        edit.findViewById(R.id.save).performClick();
        waitUntil(edit::isFinishing);
        JsonObject kept = boboOnServer();
        assertEquals("Bobo Max", kept.get("name").getAsString());
        assertEquals(101, kept.getAsJsonObject("breed").get("id").getAsLong());
        // The signed-in account's own copy of the pet must change too, not only the server record.
        assertEquals("Corgi", main.getLoginAccount().getPet(30002).breed.name);
        // The space was opened before the edit, so its header has to refresh to the new name by
        // itself.
        waitUntil(() -> "Bobo Max".equals(nickname(list)));
    }
}
