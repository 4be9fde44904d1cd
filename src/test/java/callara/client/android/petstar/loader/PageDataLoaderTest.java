/*
 * Drives PageDataLoader with a real RecyclerView in a bare activity and faked page loads, to check
 * that it pages by a cursor taken from the last row's time. The two overridden load methods only
 * record each request's cursor and page number and keep its listener. The test answers by calling
 * that listener's onNext with a built Page, which the loader passes on to the delegate listener.
 * The delegate appends rows to mShown, clears them on a first-page load, and turns load-more off
 * once every counted row is shown. layout() forces measure and layout so that scrolling can
 * trigger the next load.
 */
package callara.client.android.petstar.loader;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

import callara.client.android.AppTestCase;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PageDataLoaderTest extends AppTestCase {

    public static class Row {
        /**
         * The only field: the loader's next cursor must equal the createTime of the last shown
         * row.
         */
        public long createTime;
    }

    public static class Page {
        public List<Row> rows = new ArrayList<>();
        /**
         * The total number of rows available, not the number in this page.
         */
        public int count;
    }

    /** The requests the loader made: {pageNextNo, pageNum}, and the listener of the last. */
    private final List<long[]> mRequests = new ArrayList<>();
    /**
     * Only the latest request's listener is kept; calling its onNext is how the test answers that
     * request.
     */
    private Listener<Page> mLastListener;
    /**
     * The rows the adapter shows; getItemCount reads its size.
     */
    private final List<Row> mShown = new ArrayList<>();

    private static Page page(long newestTime, int rows, int count) {
        Page page = new Page();
        for (int i = 0; i < rows; i++) {
            Row row = new Row();
            // Rows run newest first, 1 ms apart: page(5000, 20, 30) gives times 5000 down to 4981.
            row.createTime = newestTime - i;
            page.rows.add(row);
        }
        page.count = count;
        return page;
    }

    @Test
    public void pagesByCursorOnScrollUntilNoMore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = new View(parent.getContext());
                // Each row is 100 px high in a 500 px list, so about five fit and the list must
                // scroll to reach the end.
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return mShown.size();
            }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));

        final PageDataLoader<Page> loader = new PageDataLoader<Page>(list, false, 20, 2) {
            @Override
            protected void onLoadFirstPageData(Listener<Page> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                mRequests.add(new long[]{pageNextNo, pageNum});
                mLastListener = listener;
            }

            @Override
            protected void onLoadNextPageData(Listener<Page> listener, long pageNextNo, int pageNum, int pageSize) {
                mRequests.add(new long[]{pageNextNo, pageNum});
                mLastListener = listener;
            }
        };
        // One flag per request, indexed by the request count when the answer arrives; three slots
        // cover the two answered pages and the refresh.
        final boolean[] firstPageSeen = new boolean[3];
        loader.setDelegateLoadListener(new Listener<Page>() {
            @Override
            public void onNext(Controller controller, Page result) {
                // Records whether the loader still counted this as a first-page load when its
                // answer was delivered.
                firstPageSeen[mRequests.size() - 1] = loader.isLoadFirstData();
                if (loader.isLoadFirstData()) {
                    mShown.clear();
                }
                mShown.addAll(result.rows);
                // Load-more stays on only while the last page had rows and fewer than count rows
                // are shown: on at 20 of 30, off at 30 of 30.
                loader.setLoadMoreEnabled(!result.rows.isEmpty() && mShown.size() < result.count);
                // Without this notify the list would not learn of the new rows, and scrolling
                // could not reach them.
                list.getAdapter().notifyDataSetChanged();
            }
        });

        // page 1: cursor 0, number 1
        loader.loadFirstPageData(false);
        // The request stays open until its listener is answered.
        assertTrue(loader.isLoadingData());
        assertEquals(0, mRequests.get(0)[0]);
        assertEquals(1, mRequests.get(0)[1]);
        mLastListener.onNext(null, page(5000, 20, 30));
        assertFalse(loader.isLoadingData());

        // scrolling to the end asks for page 2, after the last row's time
        layout(list);
        list.scrollToPosition(19);
        layout(list);
        assertEquals(2, mRequests.size());
        // The page-2 cursor is the last row's time, 5000 - 19 = 4981, and the page number moves to
        // 2.
        assertEquals(5000 - 19, mRequests.get(1)[0]);
        assertEquals(2, mRequests.get(1)[1]);
        // a second scroll while it loads asks for nothing more
        list.scrollBy(0, 10);
        // A scroll while a request is open must add no request; the count stays at 2.
        assertEquals(2, mRequests.size());
        mLastListener.onNext(null, page(4000, 10, 30));
        // 20 + 10 rows now match the count of 30, so the delegate has turned load-more off.
        assertEquals(30, mShown.size());
        assertFalse(loader.isLoadMoreEnabled());

        // all 30 shown: no more pages on scrolling
        layout(list);
        list.scrollToPosition(29);
        layout(list);
        // With load-more off, reaching row 29 must make no third request.
        assertEquals(2, mRequests.size());
        assertTrue(firstPageSeen[0]);
        // Only the first answer counted as first-page data.
        assertFalse(firstPageSeen[1]);

        // a refresh starts from page 1 again
        loader.loadFirstPageData(false);
        // The refresh resets both cursor and page number, and isLoadFirstData is true again before
        // any answer.
        assertEquals(0, mRequests.get(2)[0]);
        assertEquals(1, mRequests.get(2)[1]);
        assertTrue(loader.isLoadFirstData());
    }

    private static void layout(RecyclerView list) {
        // The list is measured and laid out by hand at 400 x 500 so that scrollToPosition is
        // applied and the loader sees the scroll.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 500);
    }
}
