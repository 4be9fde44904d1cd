/*
 * Takes a BaseStatistics event on the caller's thread, reads the signed-in account there, and
 * queues the send on the async command queue with I/O. On the queue, send fetches that account's
 * HttpStatisticsStore and maps the event's fields onto addEvent according to the event's subtype.
 * The class is a lazily built singleton through its holder.
 */
package callara.client.android.library.controller;

import android.util.Log;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.statistics.BaseStatistics;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.statistics.YcStatistics;
import callara.client.android.library.store.remote.HttpStatisticsStore;

/**
 * Sends the app's statistics events to the server, one after the other in the order they were
 * made, off the main thread. An event that fails to send is dropped: statistics never disturb a
 * screen.
 */
public class StatisticsController extends BaseControllers {

    private static final String TAG = "StatisticsController";

    public static StatisticsController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final StatisticsController INSTANCE = new StatisticsController();
    }

    private StatisticsController() {
    }

    public void onStatisticsEvent(final BaseStatistics statistics) {
        if (statistics == null) {
            return;
        }
        // Read before queueing, so the event goes out under the account that was signed in when it
        // was made, even if the queue runs it after a switch.
        final Account account = AccountManager.getInstance().getLoginAccount();
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                // Only RuntimeException is caught: it is logged as a warning and the event is
                // dropped, so the queue goes on to the next one.
                try {
                    send(account, statistics);
                } catch (RuntimeException e) {
                    Log.w(TAG, "statistics event not sent", e);
                }
            }
        });
    }

    private void send(Account account, BaseStatistics statistics) throws ClientException {
        HttpStatisticsStore store = account.getHttpStoreManager().getStore(HttpStatisticsStore.class);
        // Umeng events send their numeric eventId and no name, and Yc events send a name and id 0;
        // any other BaseStatistics subtype matches neither branch and sends nothing.
        if (statistics instanceof UmengStatistics) {
            UmengStatistics event = (UmengStatistics) statistics;
            store.addEvent(null, event.eventId, null, event.keyValues, event.time, event.uid);
        } else if (statistics instanceof YcStatistics) {
            YcStatistics event = (YcStatistics) statistics;
            store.addEvent(null, 0, event.eventName, event.keyValues, event.time, event.uid);
        }
    }
}
