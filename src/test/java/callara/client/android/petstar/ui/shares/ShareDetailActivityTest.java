/*
 * Drives the share detail screen under Robolectric against the local test server. open builds the
 * screen from its launch intent and waits for the share text. The tests then act through views and
 * dialogs and check both the screen's review list and the server's copy, which serverShare reads
 * back through ShareController. The helpers share no state and each works on the activity it is
 * given; send and reviewRow idle the main looper so posted work runs before results are read. One
 * test stops the shared server and restarts it on the same port in a finally block so later tests
 * can reach it again.
 */
package callara.client.android.petstar.ui.shares;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import callara.client.android.AppTestCase;
import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.ShareReviewBean;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.main.ShowFragmentTest;
import callara.client.android.petstar.ui.party.SharePartyDetailAcivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import petstar.server.PetstarServer;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A share's detail, opened by its launch intent: its reviews, reviewing, replying, deleting one's
 * own review and share, its likers and its party.
 */
public class ShareDetailActivityTest extends AppTestCase {

    /**
     * The plain host activity only supplies a Context for getLaunchIntent. The detail is returned
     * once its share text is non-empty, so callers can read the head views at once.
     */
    static ShareDetailActivity open(long shareId) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final ShareDetailActivity detail = Robolectric.buildActivity(ShareDetailActivity.class,
                ShareDetailActivity.getLaunchIntent(host, shareId, null, false)).setup().get();
        waitUntil(() -> headText(detail, R.id.share_content).length() > 0);
        return detail;
    }

    /**
     * Returns an empty string instead of failing when the view is not in the layout yet, so it can
     * be polled from a wait condition before the screen has loaded.
     */
    static String headText(Activity detail, int id) {
        TextView view = (TextView) detail.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    static RecyclerView reviews(Activity detail) {
        return (RecyclerView) detail.findViewById(R.id.list_view);
    }

    @SuppressWarnings("unchecked")
    static CommonRcvAdapter<ShareReviewBean> adapter(Activity detail) {
        return (CommonRcvAdapter<ShareReviewBean>) reviews(detail).getAdapter();
    }

    /**
     * Adapter position 0 holds something ahead of the reviews, so data index n sits at adapter
     * position n + 1; the review at data index 35 is looked up at position 36. Scrolling there and
     * idling makes the list bind that row, because findViewHolderForAdapterPosition only finds
     * rows that are laid out and would otherwise return null.
     */
    static View reviewRow(Activity detail, int dataPosition) {
        RecyclerView list = reviews(detail);
        list.scrollToPosition(dataPosition + 1);
        shadowOf(getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(dataPosition + 1).itemView;
    }

    /**
     * Idles one simulated second before typing so earlier posted work, such as the reply hint
     * being set, has run. It idles one second after the click so the send's posted work runs
     * before the caller checks anything.
     */
    static void send(Activity detail, String text) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((EditText) detail.findViewById(R.id.comment_input)).setText(text);
        detail.findViewById(R.id.comment_send).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Depth-first search for the first view whose whole text equals the given text, checking a
     * view before its children and the children in index order. It returns null when nothing
     * matches, and callers use that as a not-found test.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The share as the server has it now, or the error it answers. */
    static Object serverShare(long shareId) {
        // The listener may be called off the test thread, so the result is held in an
        // AtomicReference. It ends up holding either a ShareBean or a ClientException, and callers
        // cast or use instanceof to tell which.
        final AtomicReference<Object> result = new AtomicReference<>();
        Account account = callara.client.android.library.account.AccountManager.getInstance().getLoginAccount();
        ShareController.getInstance().getShareDetail(account, false, shareId, new Listener<ShareBean>() {
            @Override
            public void onNext(Controller controller, ShareBean share) {
                result.set(share);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                result.set(error);
            }
        });
        waitUntil(() -> result.get() != null);
        return result.get();
    }

    /**
     * Share 51025 has 35 reviews on the server, but the first page holds 30. The head already
     * shows the full 35 before the rest is loaded, and scrolling to the last row loads the
     * remaining 5.
     */
    @Test
    public void reviewsPageOnAndAReviewAReplyAndDeletingMyReview() {
        signIn("13800000001");
        final ShareDetailActivity detail = open(51025);
        waitUntil(() -> adapter(detail).getDataCount() == 30);
        assertEquals("35" + detail.getString(R.string.pet_text_320), headText(detail, R.id.text_line_text_view));
        reviews(detail).scrollToPosition(adapter(detail).getItemCount() - 1);
        waitUntil(() -> adapter(detail).getDataCount() == 35);

        send(detail, "Nice one");
        waitUntil(() -> adapter(detail).getDataCount() == 36);
        assertEquals("Nice one", adapter(detail).getData().get(35).content);
        // The count read back from the server proves the review was stored there and not only
        // added to the list: 35 plus 1 gives 36.
        assertEquals(36, ((ShareBean) serverShare(51025)).reviewNum);

        // a reply to the first reviewer starts with their name
        ShareReviewBean first = adapter(detail).getData().get(0);
        reviewRow(detail, 0).findViewById(R.id.review_reply).performClick();
        assertEquals(detail.getString(R.string.receive_format, first.user.nickName),
                ((EditText) detail.findViewById(R.id.comment_input)).getHint().toString());
        send(detail, "Thanks!");
        // The reply is the 37th review, so both the list and the server count must reach 37 before
        // the row at data index 36 is read.
        waitUntil(() -> adapter(detail).getDataCount() == 37 && ((ShareBean) serverShare(51025)).reviewNum == 37);
        String reply = ((TextView) reviewRow(detail, 36).findViewById(R.id.review_content)).getText().toString();
        assertEquals(detail.getString(R.string.share_review_reply_prefix) + first.user.getDisplayName() + ": Thanks!", reply);

        // a long press on my own review offers to delete it
        reviewRow(detail, 35).performLongClick();
        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The menu's list has no view holders until it is measured and laid out here. The item at
        // position 1, the menu's second, is the one that deletes the review.
        menu.getRecyclerView().measure(0, 0);
        menu.getRecyclerView().layout(0, 0, 400, 400);
        menu.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        // Removing data index 35 moves the reply up into that slot, so the list shrinks back to 36
        // with Thanks! at index 35.
        waitUntil(() -> adapter(detail).getDataCount() == 36);
        assertEquals("Thanks!", adapter(detail).getData().get(35).content);
        waitUntil(() -> ((ShareBean) serverShare(51025)).reviewNum == 36);
    }

    /**
     * The review is sent while only the first 30 reviews are loaded. It raises the head count by
     * one at once, for example from 35 to 36, but it is not appended to the list, whose count
     * stays at 30.
     */
    @Test
    public void aReviewSentBeforeTheLastPageIsLoadedIsCountedAtOnce() {
        signIn("13800000001");
        final ShareDetailActivity detail = open(51025);
        waitUntil(() -> adapter(detail).getDataCount() == 30);
        String comments = detail.getString(R.string.pet_text_320);
        // The head text is the count followed by the pet_text_320 string, so removing that string
        // leaves the number to parse.
        int before = Integer.parseInt(headText(detail, R.id.text_line_text_view).replace(comments, ""));
        send(detail, "Late to the party");
        waitUntil(() -> ((before + 1) + comments).equals(headText(detail, R.id.text_line_text_view)));
        assertEquals(30, adapter(detail).getDataCount());
    }

    @Test
    public void myReviewComesBackWhenDeletingItFails() throws Exception {
        signIn("13800000001");
        final ShareDetailActivity detail = open(51002);
        send(detail, "Mine");
        waitUntil(() -> adapter(detail).getDataCount() == 1);
        // The port is taken from the digits after the last colon of the base URL and kept so the
        // server can be started again where the client expects it.
        int port = Integer.parseInt(server.getBaseUrl().substring(server.getBaseUrl().lastIndexOf(':') + 1));
        server.stop();
        try {
            reviewRow(detail, 0).performLongClick();
            MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
            menu.getRecyclerView().measure(0, 0);
            menu.getRecyclerView().layout(0, 0, 400, 400);
            menu.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
            // The row leaves the list at once, before the request fails; only the failure puts it
            // back.
            assertEquals(0, adapter(detail).getDataCount());
            // the server can't be reached, so the review stays and is shown again
            waitUntil(() -> adapter(detail).getDataCount() == 1);
            assertEquals("Mine", adapter(detail).getData().get(0).content);
        } finally {
            // Restarting on the same port and resetting HttpProtocolFactory's base URL leaves the
            // shared server as the following tests expect, whether the assertions above passed or
            // not.
            server = PetstarServer.start(port);
            HttpProtocolFactory.setBaseUrl(server.getBaseUrl());
        }
    }

    /**
     * Uses the Show tab's choice list to check that the ShareBean it holds is updated by the
     * detail screen. The list is scrolled to its end so all 25 shares load, and index 23 is share
     * 51002.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void aReviewDeletedInTheDetailLeavesTheChoiceList() {
        MainActivity main = ShowFragmentTest.openShow("13800000001");
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.choice_shares_list_view);
        final CommonRcvAdapter<ShareBean> shares = (CommonRcvAdapter<ShareBean>) list.getAdapter();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitUntil(() -> shares.getDataCount() == 25);
        final ShareBean listed = shares.getData().get(23);
        assertEquals(51002, listed.id);
        send(open(51002), "Mine");
        // The review sent from one detail lands in the listed bean's reviews, so the bean held by
        // the list is changed in place.
        waitUntil(() -> listed.reviews != null && listed.reviews.size() == 1);
        // a detail opened again reads the review anew from the server, and deletes it there
        final ShareDetailActivity detail = open(51002);
        waitUntil(() -> adapter(detail).getDataCount() == 1);
        reviewRow(detail, 0).performLongClick();
        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        menu.getRecyclerView().measure(0, 0);
        menu.getRecyclerView().layout(0, 0, 400, 400);
        menu.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        // The listed bean is checked only once the server's count is 0, so its reviews must be
        // emptied by then.
        waitUntil(() -> ((ShareBean) serverShare(51002)).reviewNum == 0);
        assertTrue(listed.reviews.isEmpty());
    }

    /**
     * Share 51100 is the signed-in user's, so the title bar's right view shows. It opens a sheet
     * whose pet_text_48 item leads to a confirm dialog, and the dialog's positive button deletes
     * the share and finishes the screen.
     */
    @Test
    public void deletingMyShareClosesTheDetailAndTheShareIsGone() {
        signIn("13800000001");
        final ShareDetailActivity detail = open(51100);
        View more = ((TitleBar) detail.findViewById(R.id.titleBar)).getRightView();
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        shadowOf(getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet's item is found by exact text in the dialog's decor view, so the string must
        // match the sheet's item text exactly.
        withText(sheet.getWindow().getDecorView(), detail.getString(R.string.pet_text_48)).performClick();
        shadowOf(getMainLooper()).idle();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(detail.isFinishing());
        // After the delete, the server answers the share's lookup with an error carrying code
        // 6103.
        waitUntil(() -> serverShare(51100) instanceof ClientException);
        assertEquals(6103, ((ClientException) serverShare(51100)).getCode());

        // opened again, the share shows as gone
        final ShareDetailActivity again = Robolectric.buildActivity(ShareDetailActivity.class,
                ShareDetailActivity.getLaunchIntent(detail, 51100, null, false)).setup().get();
        // A fresh detail for the deleted share shows the loading view with the pet_text_662 text.
        // The finishing detail still serves as the Context for its launch intent.
        final LoadingView loading = (LoadingView) again.findViewById(R.id.loadingView);
        waitUntil(() -> loading.getVisibility() == View.VISIBLE
                && withText(loading, again.getString(R.string.pet_text_662)) != null);
    }

    /**
     * Tapping the likers row must start ShareLikeUserListActivity. The wait needs a bound first
     * row and each of the three named likers somewhere in the list.
     */
    @Test
    public void theLikersRowOpensWhoLikedTheShare() {
        signIn("13800000001");
        ShareDetailActivity detail = open(51003);
        detail.findViewById(R.id.horizontal_user_list).performClick();
        final ShareLikeUserListActivity likers = startNextActivity(ShareLikeUserListActivity.class);
        final RecyclerView users = (RecyclerView) likers.findViewById(R.id.users_recycler_view);
        // 51003 is liked by Coco, Max, Leo and the official account, the latest first
        waitUntil(() -> users.findViewHolderForAdapterPosition(0) != null
                && withText(users, "Coco") != null && withText(users, "Max") != null && withText(users, "Leo") != null);
    }

    @Test
    public void thePartyTagOpensTheParty() {
        signIn("13800000001");
        ShareDetailActivity detail = open(51001);
        TextView content = (TextView) detail.findViewById(R.id.share_content);
        assertTrue(content.getText().toString().startsWith("#Sleepy pets# "));
        Spanned text = (Spanned) content.getText();
        // The party tag at the start of the text is a ClickableSpan. The first span found over the
        // whole text is clicked directly, and the party screen it starts must carry party 41001.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
        SharePartyDetailAcivity party = startNextActivity(SharePartyDetailAcivity.class);
        assertEquals(41001, party.getPartyId());
    }

    /**
     * Delegates to AppTestCase's startNext with the expected activity class.
     */
    static <T extends Activity> T startNextActivity(Class<T> expected) {
        return startNext(expected);
    }
}
