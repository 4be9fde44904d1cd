package callara.client.android.petstar.ui.services.mate;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import callara.client.android.AppTestCase;
import callara.client.android.library.bean.MateInfoBean;
import callara.client.android.library.events.MateDeleteEvent;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.petstar.R;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;

import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Mate posts: those of the user's city first, then filtered by race, sex, order and area, with
 * distances from the user; the area picked is kept for the next visit.
 */
public class MatePetActivityTest extends AppTestCase {

    private MatePetActivity mActivity;

    private static MatePetActivity open() {
        return Robolectric.buildActivity(MatePetActivity.class).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static List<MateInfoBean> shown(MatePetActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        return ((CommonRcvAdapter<MateInfoBean>) list.getAdapter()).getData();
    }

    /** Opens a filter and picks its entries at the indexes, one level after the other. */
    private void pick(int filterId, int... indexes) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        mActivity.findViewById(filterId).performClick();
        for (int index : indexes) {
            View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            ViewGroup items = (ViewGroup) (content instanceof android.widget.ScrollView ? ((ViewGroup) content).getChildAt(0) : content);
            items.getChildAt(index).performClick();
        }
    }

    private String distanceOfRow(int position) {
        RecyclerView list = (RecyclerView) mActivity.findViewById(R.id.recycler_view);
        TextView distance = (TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.distance);
        return distance.getVisibility() == View.VISIBLE ? distance.getText().toString() : null;
    }

    /** Signs in where the user is: Shanghai. */
    static void signInInShanghai() {
        signIn("13800000001");
        ClientLocation here = new ClientLocation();
        here.latitude = 31.2304;
        here.longitude = 121.4737;
        here.setProvinceId(31);
        here.setCityId(3101);
        ClientLocationStore.getInstance().saveLastClientLocation(here);
    }

    @Test
    public void matesByAreaRaceSexAndOrderWithDistanceAndPagingAndTheAreaIsKept() {
        signInInShanghai();

        // the city's 24 posts, newest first, a page of 20 and then the rest as the list is scrolled
        mActivity = open();
        waitUntil(() -> shown(mActivity).size() == 20);
        assertEquals(73001, shown(mActivity).get(0).mateInfo.id);
        RecyclerView list = (RecyclerView) mActivity.findViewById(R.id.recycler_view);
        list.scrollToPosition(19);
        waitUntil(() -> shown(mActivity).size() == 24);

        // male cats, nearest first, each with its distance from here
        pick(R.id.variety_check, 2);
        waitUntil(() -> shown(mActivity).size() == 12);
        pick(R.id.sex_check, 1);
        waitUntil(() -> shown(mActivity).size() == 8);
        pick(R.id.sort_check, 1);
        waitUntil(() -> shown(mActivity).get(0).mateInfo.id == 73020);
        assertEquals(73008, shown(mActivity).get(1).mateInfo.id);
        assertEquals(73015, shown(mActivity).get(7).mateInfo.id);
        shadowOf(getMainLooper()).idle();
        assertEquals("525m", distanceOfRow(0));
        assertEquals("3.0km", distanceOfRow(2));

        // Beijing (the first province, then its city): its one male cat, with no distance from here
        pick(R.id.area_check, 1, 1);
        waitUntil(() -> shown(mActivity).size() == 1);
        assertEquals(73027, shown(mActivity).get(0).mateInfo.id);
        assertEquals("北京", ((TextView) mActivity.findViewById(R.id.area_check)).getText().toString());
        shadowOf(getMainLooper()).idle();
        assertEquals(null, distanceOfRow(0));
        mActivity.finish();

        // the next visit asks for Beijing again, every race and sex
        mActivity = open();
        waitUntil(() -> shown(mActivity).size() == 4);
        for (MateInfoBean mate : shown(mActivity)) {
            assertEquals("北京", mate.mateInfo.address);
        }
    }

    @Test
    public void aDeletedPostLeavesTheListAlone() {
        signInInShanghai();
        mActivity = open();
        waitUntil(() -> shown(mActivity).size() == 20);
        EventBusUtil.getInstance().getCommonEventBus().post(new MateDeleteEvent(73002));
        assertEquals(19, shown(mActivity).size());
        assertEquals(73001, shown(mActivity).get(0).mateInfo.id);
        assertEquals(73003, shown(mActivity).get(1).mateInfo.id);
    }
}
