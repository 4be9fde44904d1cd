/*
 * Keeps the tracker sessions, the message socket and the phone's location updates in step.
 * startWalk and startLocation ask HardwareController for a session. When the answer comes,
 * SessionListener records the watched pets under the manager's lock, unless a stop came first. It
 * also stores the socket address and restarts the reading thread. stopWalk and stopLocation clear
 * their pets, and checkSocket closes the socket and stops the phone's updates once neither session
 * runs. The reading thread logs in, parses frames and posts location and online-status pushes only
 * for watched pets.
 */
package callara.client.android.petstar.ui.hardware.beibei.manager;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.HardwareWalkTimeIntervalBean;
import callara.client.android.library.controller.HardwareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.hardware.DeviceClientLocationUpdateEvent;
import callara.client.android.library.events.hardware.DeviceOnlineStatusEvent;
import callara.client.android.library.events.hardware.SocketLocationUpdateEvent;
import callara.client.android.library.http.bean.PetLocationBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.socket.SocketMessageParser;
import callara.client.android.library.socket.bean.ReceiveHardwareOnlineStatusResponseBody;
import callara.client.android.library.socket.bean.SocketMessage;
import callara.client.android.library.store.local.sharepre.HardwarePreferencesStore;
import callara.client.android.support.EventBusUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs the tracker sessions: the fence ("walk") session of the pets whose fence is on and the live
 * location session of one pet. While either runs, it keeps the message socket the session's answer
 * names open (logged in with the account's token), reads the frames the server pushes there and
 * posts what the trackers report on the message bus (SocketLocationUpdateEvent,
 * DeviceOnlineStatusEvent), and each fix of the phone's own position
 * (DeviceClientLocationUpdateEvent).
 */
public class HardwareManager {

    /** Message ids of the trackers' pushes: a pet location, an online status change. */
    private static final int MESSAGE_LOCATION = 81030;
    private static final int MESSAGE_ONLINE_STATUS = 81031;

    /**
     * An empty list means no fence session. A copy of the caller's list is stored, so later
     * changes to that list don't change the watched pets.
     */
    private List<Long> mWalkPetIds = Collections.emptyList();
    /**
     * -1 means no live location session.
     */
    private long mLocationPetId = -1;
    /** Counts the stop calls, so that an answer to a session stopped before it came is not applied. */
    private volatile int mWalkStops;
    private volatile int mLocationStops;
    /** host:port of the message socket, from the last session the server opened. */
    private String mSocketAddress;
    /**
     * The thread that may read now. isReading compares the current thread with it, so a thread
     * that was replaced or cleared leaves its loops at its next check.
     */
    private Thread mSocketThread;
    /**
     * The reading thread's current socket, kept here so closeSocket can close it from another
     * thread and end a blocked read.
     */
    private Socket mSocket;
    /**
     * Non-null just while the phone's location updates are requested.
     */
    private LocationListener mClientLocationListener;

    public static HardwareManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class creates the single instance on the first getInstance call, and class
     * initialisation makes that creation happen once.
     */
    private static class SingletonHolder {
        public static final HardwareManager INSTANCE = new HardwareManager();
    }

    private HardwareManager() {
    }

    public void startWalk(Application application, final List<Long> petIds, Listener<HardwareWalkTimeIntervalBean> listener) {
        // Snapshot of the stop count. Example: stops is 3, stopWalk raises mWalkStops to 4 before
        // the answer, so 3 != 4 and onSession leaves mWalkPetIds empty.
        final int stops = mWalkStops;
        HardwareController.getInstance().startSession(AccountManager.getInstance().getLoginAccount(), petIds,
                new SessionListener(listener) {
                    @Override
                    void onSession() {
                        if (stops == mWalkStops) {
                            mWalkPetIds = new ArrayList<>(petIds);
                        }
                    }
                });
    }

    /**
     * Synchronized, so a stop can't interleave with onNext recording pets or with the reader's
     * isReading and isWatched checks.
     */
    public synchronized void stopWalk() {
        mWalkStops++;
        mWalkPetIds = Collections.emptyList();
        checkSocket();
    }

    public void startLocation(Context context, final long petId, Listener<HardwareWalkTimeIntervalBean> listener) {
        // The location session is started for a one-element list holding this pet.
        List<Long> petIds = new ArrayList<>();
        petIds.add(petId);
        final int stops = mLocationStops;
        HardwareController.getInstance().startSession(AccountManager.getInstance().getLoginAccount(), petIds,
                new SessionListener(listener) {
                    @Override
                    void onSession() {
                        if (stops == mLocationStops) {
                            mLocationPetId = petId;
                        }
                    }
                });
    }

    public synchronized void stopLocation() {
        mLocationStops++;
        mLocationPetId = -1;
        checkSocket();
    }

    /**
     * Called on the reading thread; the lock gives it the current session fields.
     */
    private synchronized boolean isWatched(long petId) {
        return petId == mLocationPetId || mWalkPetIds.contains(petId);
    }

    /** Opens the socket while a session runs; closing it ends the reading thread. */
    private synchronized void checkSocket() {
        // A session runs while a location pet is set or the fence list is not empty.
        boolean running = mLocationPetId != -1 || !mWalkPetIds.isEmpty();
        checkClientLocation(running);
        // A reading thread starts only once a session answer has given an address; an existing
        // thread is kept.
        if (running && mSocketThread == null && mSocketAddress != null) {
            final Account account = AccountManager.getInstance().getLoginAccount();
            // The account is captured now, and its token logs in each reconnection of this thread.
            mSocketThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    read(account);
                }
            }, "hardware-socket");
            // Daemon, so this thread alone doesn't keep the process alive.
            mSocketThread.setDaemon(true);
            mSocketThread.start();
        } else if (!running) {
            closeSocket();
        }
    }

    /** Follows the phone's fixes while a session runs, and stops following them with the sessions. */
    private void checkClientLocation(boolean running) {
        LocationManager manager = (LocationManager) BaseApplication.app.getSystemService(Context.LOCATION_SERVICE);
        if (running && mClientLocationListener == null) {
            mClientLocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    EventBusUtil.getInstance().getMessageEventBus().post(
                            new DeviceClientLocationUpdateEvent(new ClientLatLng(location.getLatitude(), location.getLongitude())));
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            try {
                // Every provider enabled now gets updates every 2000 ms with no minimum distance,
                // delivered on the main looper.
                for (String provider : manager.getProviders(true)) {
                    manager.requestLocationUpdates(provider, 2000, 0, mClientLocationListener, Looper.getMainLooper());
                }
            } catch (SecurityException e) {
                // no access to the position: no fixes to hand on
            }
        } else if (!running && mClientLocationListener != null) {
            // Removing the listener stops all providers at once.
            manager.removeUpdates(mClientLocationListener);
            mClientLocationListener = null;
        }
    }

    private synchronized void closeSocket() {
        if (mSocketThread != null) {
            // The interrupt ends the reader's retry sleep, and clearing the field makes isReading
            // false. Closing the socket makes a blocked read throw, because a socket read doesn't
            // react to the interrupt.
            mSocketThread.interrupt();
            mSocketThread = null;
            close(mSocket);
        }
    }

    /** Reads the pushes until the sessions end; a broken connection is opened again. */
    private void read(Account account) {
        // The outer loop opens a new connection after each failure for as long as this thread owns
        // the reading.
        while (isReading()) {
            Socket socket = null;
            try {
                socket = open();
                // The login frame with the account's token goes first on each new connection.
                socket.getOutputStream().write(SocketMessage.getLoginRequestMessage(account.getToken()).getBytes(BaseApplication.app));
                while (isReading()) {
                    SocketMessage message = SocketMessageParser.parserBytesToSocketMessage(BaseApplication.app, socket.getInputStream());
                    // Checked again after the blocking read returns, so a frame read just after
                    // the sessions ended is not posted.
                    if (isReading()) {
                        post(account, message);
                    }
                }
            } catch (IOException | ClientException e) {
                // After any IO or parse failure it waits 2000 ms before opening again; the
                // interrupt from closeSocket ends the thread here.
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException interrupted) {
                    return;
                }
            } finally {
                // Closed on every exit path, including the throw from open().
                close(socket);
            }
        }
    }

    private Socket open() throws IOException {
        Socket socket = new Socket();
        String address;
        // The ownership check and the storing of mSocket share the lock with closeSocket, so a
        // socket made after closeSocket can't be left unclosed. Throwing here sends the thread to
        // the retry wait and then out of the loop.
        synchronized (this) {
            if (!isReading()) {
                throw new IOException("sessions ended");
            }
            mSocket = socket;
            address = mSocketAddress;
        }
        // The address is "host:port", split at the last colon; "host:9000" gives host "host" and
        // port 9000.
        int colon = address.lastIndexOf(':');
        // Connecting gives up after 5000 ms with an IOException, which leads to the retry.
        socket.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))), 5000);
        return socket;
    }

    private static void close(Socket socket) {
        // Null is allowed for a socket that was never opened.
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }

    private synchronized boolean isReading() {
        return mSocketThread == Thread.currentThread();
    }

    private void post(Account account, SocketMessage message) {
        // Frames with any other id are dropped.
        if (message.getMessageID() == MESSAGE_LOCATION) {
            PetLocationBean location = message.getContentBody(PetLocationBean.class);
            // Pushes for pets no session watches are ignored.
            if (location != null && isWatched(location.petId)) {
                // the fallback a later location error shows
                HardwarePreferencesStore.saveLastLocaPetLocation(account, location);
                HardwarePreferencesStore.saveLastWalkPetLocation(account, location);
                // Posted after the stores are written, so a listener that reads them sees this
                // location.
                EventBusUtil.getInstance().getMessageEventBus().post(new SocketLocationUpdateEvent(location));
            }
        } else if (message.getMessageID() == MESSAGE_ONLINE_STATUS) {
            ReceiveHardwareOnlineStatusResponseBody body = message.getContentBody(ReceiveHardwareOnlineStatusResponseBody.class);
            // Online-status changes are posted only for watched pets; nothing is stored.
            if (body != null && isWatched(body.petId)) {
                EventBusUtil.getInstance().getMessageEventBus().post(new DeviceOnlineStatusEvent(body));
            }
        }
    }

    /** Hands the session's answer on; a session the server opened opens the socket. */
    private abstract class SessionListener extends Listener<HardwareWalkTimeIntervalBean> {
        /**
         * The caller's listener, may be null; each callback is passed on to it.
         */
        private final Listener<HardwareWalkTimeIntervalBean> mListener;

        SessionListener(Listener<HardwareWalkTimeIntervalBean> listener) {
            mListener = listener;
        }

        /**
         * Runs under the manager's lock before the socket address is stored; the stop-count check
         * goes here.
         */
        abstract void onSession();

        @Override
        public void onStart(Controller controller) {
            if (mListener != null) {
                mListener.onStart(controller);
            }
        }

        @Override
        public void onNext(Controller controller, HardwareWalkTimeIntervalBean result) {
            // The lock makes recording the pets, storing the address and restarting the thread one
            // step, as seen by the stop calls and the reader.
            synchronized (HardwareManager.this) {
                onSession();
                mSocketAddress = result.socket;
                // each session reads over a new connection, as the account signed in now
                closeSocket();
                // Starts a new reading thread on the new address if a session runs now; otherwise
                // everything stays closed.
                checkSocket();
            }
            // The caller is told after the lock is released.
            if (mListener != null) {
                mListener.onNext(controller, result);
            }
        }

        @Override
        public void onError(Controller controller, ClientException e) {
            // Errors are only passed on, so a failed start leaves the sessions and the socket as
            // they were.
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
