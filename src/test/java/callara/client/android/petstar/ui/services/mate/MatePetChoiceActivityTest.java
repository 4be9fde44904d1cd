/*
 * Adds a second pet to the signed-in account in the fake server's store, then publishes a mate
 * post for that pet from the mate list's publish entry. The stored post is checked for its pet,
 * its note and the city saved by the Shanghai sign-in. The dialog shown after publishing is
 * accepted, which opens the user's page, whose first item must be the post just stored.
 */
package callara.client.android.petstar.ui.services.mate;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import callara.client.android.AppTestCase;
import callara.client.android.library.bean.MateDetailBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.model.UserPostModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.titlebar.TitleBar;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Publishing a mate post from the mate list: one of my two pets and a note, kept by the server
 * where I am; the list then offers my page, which shows the post.
 */
public class MatePetChoiceActivityTest extends AppTestCase {

    private static void click(View view) {
        // Running a simulated second of main-looper work first lets the views finish layout before
        // the click.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    @Test
    public void aMatePostOfTheChosenPetIsKeptAndShownOnMyPage() {
        JsonObject momo = server.store.require("users", 20001);
        // deepCopy gives an independent JSON object, so changing its id and name leaves the first
        // pet as it was. The store is changed before signing in.
        JsonObject nini = momo.getAsJsonArray("pets").get(0).getAsJsonObject().deepCopy();
        nini.addProperty("id", 30201);
        nini.addProperty("name", "Nini");
        momo.getAsJsonArray("pets").add(nini);
        // The location saved here supplies the city id checked on the stored post.
        MatePetActivityTest.signInInShanghai();
        MatePetActivity mates = Robolectric.buildActivity(MatePetActivity.class).setup().get();
        click(mates.findViewById(R.id.publish_mate_layout));

        MatePetChoiceActivity choice = startNext(MatePetChoiceActivity.class);
        RadioGroup pets = (RadioGroup) choice.findViewById(R.id.mate_pets);
        // Both pets are offered, one radio button each, with the copy second.
        assertEquals(2, pets.getChildCount());
        // Choosing the second button selects the copy, id 30201.
        click(pets.getChildAt(1));
        ((EditText) choice.findViewById(R.id.mate_content)).setText("Nini looks for a calm partner.");
        click(((TitleBar) choice.findViewById(R.id.titleBar)).getRightView());
        waitUntil(choice::isFinishing);

        // Reads the account's first stored post, which the test expects to be the one just
        // published.
        JsonObject kept = server.store.where("mates", "uid", 20001).get(0);
        assertEquals(30201, kept.getAsJsonObject("pet").get("id").getAsLong());
        assertEquals("Nini looks for a calm partner.", kept.get("content").getAsString());
        // 3101 is the city id that signInInShanghai saved.
        assertEquals(3101, kept.get("cityId").getAsInt());

        // The dialog appears after the post is stored, so the test waits for it rather than
        // reading it at once.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog offer = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(mates.getString(R.string.pet_text_435), offer.getContentView().getText().toString());
        offer.getActionButton(DialogAction.POSITIVE).performClick();
        UserSpaceActivity space = startNext(UserSpaceActivity.class);
        YCEpoxyAdapter posts = (YCEpoxyAdapter) ((android.support.v7.widget.RecyclerView) space.findViewById(R.id.recycle_view)).getAdapter();
        waitUntil(() -> posts.getItemModelsCount() > 0);
        // The page's item models are UserPostModel. The first one's poster is cast to the mate
        // bean so its id can be compared with the stored row's.
        MateDetailBean first = (MateDetailBean) ((UserPostModel) posts.getItemModels().get(0)).getPoster();
        assertEquals(kept.get("id").getAsLong(), first.id);
    }
}
