package callara.client.android.petstar.ui.hardware.beibei.manager;

import android.app.Application;
import android.content.Context;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.HardwareWalkTimeIntervalBean;
import callara.client.android.library.controller.HardwareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.hardware.DeviceOnlineStatusEvent;
import callara.client.android.library.events.hardware.SocketLocationUpdateEvent;
import callara.client.android.library.http.bean.HardwareEventListBean;
import callara.client.android.library.socket.bean.ReceiveHardwareOnlineStatusResponseBody;
import callara.client.android.library.store.local.sharepre.HardwarePreferencesStore;
import callara.client.android.library.store.remote.HttpHardwareStore;
import callara.client.android.support.EventBusUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs the tracker sessions: the fence ("walk") session of the pets whose fence is on and the live
 * location session of one pet. While either runs, it long-polls the server for what the trackers
 * report and posts it on the message bus (SocketLocationUpdateEvent, DeviceOnlineStatusEvent).
 */
public class HardwareManager {

    /** Seconds the server may hold one poll. */
    private static final int POLL_WAIT = 8;

    private List<Long> mWalkPetIds = Collections.emptyList();
    private long mLocationPetId = -1;
    private Thread mPollThread;

    public static HardwareManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final HardwareManager INSTANCE = new HardwareManager();
    }

    private HardwareManager() {
    }

    public void startWalk(Application application, final List<Long> petIds, Listener<HardwareWalkTimeIntervalBean> listener) {
        HardwareController.getInstance().startSession(AccountManager.getInstance().getLoginAccount(), petIds,
                new SessionListener(listener) {
                    @Override
                    void onSession() {
                        mWalkPetIds = new ArrayList<>(petIds);
                    }
                });
    }

    public synchronized void stopWalk() {
        mWalkPetIds = Collections.emptyList();
        checkPolling();
    }

    public void startLocation(Context context, final long petId, Listener<HardwareWalkTimeIntervalBean> listener) {
        List<Long> petIds = new ArrayList<>();
        petIds.add(petId);
        HardwareController.getInstance().startSession(AccountManager.getInstance().getLoginAccount(), petIds,
                new SessionListener(listener) {
                    @Override
                    void onSession() {
                        mLocationPetId = petId;
                    }
                });
    }

    public synchronized void stopLocation() {
        mLocationPetId = -1;
        checkPolling();
    }

    private synchronized boolean isWatched(long petId) {
        return petId == mLocationPetId || mWalkPetIds.contains(petId);
    }

    /** Starts the poll while a session runs; a poll whose sessions all ended stops by itself. */
    private synchronized void checkPolling() {
        boolean running = mLocationPetId != -1 || !mWalkPetIds.isEmpty();
        if (running && mPollThread == null) {
            final Account account = AccountManager.getInstance().getLoginAccount();
            mPollThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    poll(account);
                }
            }, "hardware-poll");
            mPollThread.setDaemon(true);
            mPollThread.start();
        } else if (!running && mPollThread != null) {
            mPollThread.interrupt();
            mPollThread = null;
        }
    }

    private void poll(Account account) {
        long seq = -1;
        while (isPolling()) {
            try {
                HardwareEventListBean result = account.getHttpStoreManager().getStore(HttpHardwareStore.class)
                        .getEvents(null, seq, POLL_WAIT);
                seq = result.seq;
                if (result.events != null && isPolling()) {
                    for (HardwareEventListBean.Event event : result.events) {
                        post(account, event);
                    }
                }
            } catch (ClientException e) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException interrupted) {
                    return;
                }
            }
        }
    }

    private synchronized boolean isPolling() {
        return mPollThread == Thread.currentThread();
    }

    private void post(Account account, HardwareEventListBean.Event event) {
        if (!isWatched(event.petId)) {
            return;
        }
        if ("location".equals(event.type) && event.location != null) {
            // the fallback a later location error shows
            HardwarePreferencesStore.saveLastLocaPetLocation(account, event.location);
            HardwarePreferencesStore.saveLastWalkPetLocation(account, event.location);
            EventBusUtil.getInstance().getMessageEventBus().post(new SocketLocationUpdateEvent(event.location));
        } else if ("online".equals(event.type)) {
            ReceiveHardwareOnlineStatusResponseBody body = new ReceiveHardwareOnlineStatusResponseBody();
            body.petId = event.petId;
            body.onlineStatus = event.onlineStatus;
            EventBusUtil.getInstance().getMessageEventBus().post(new DeviceOnlineStatusEvent(body));
        }
    }

    /** Hands the session's answer on; a session the server opened starts the poll. */
    private abstract class SessionListener extends Listener<HardwareWalkTimeIntervalBean> {
        private final Listener<HardwareWalkTimeIntervalBean> mListener;

        SessionListener(Listener<HardwareWalkTimeIntervalBean> listener) {
            mListener = listener;
        }

        abstract void onSession();

        @Override
        public void onStart(Controller controller) {
            if (mListener != null) {
                mListener.onStart(controller);
            }
        }

        @Override
        public void onNext(Controller controller, HardwareWalkTimeIntervalBean result) {
            synchronized (HardwareManager.this) {
                onSession();
                checkPolling();
            }
            if (mListener != null) {
                mListener.onNext(controller, result);
            }
        }

        @Override
        public void onError(Controller controller, ClientException e) {
            if (mListener != null) {
                mListener.onError(controller, e);
            }
        }

        @Override
        public void onComplete(Controller controller) {
            if (mListener != null) {
                mListener.onComplete(controller);
            }
        }
    }
}
