package callara.client.android.library.controller.core;

import callara.client.android.library.account.Account;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One running request: its account, its listener and the tag its HTTP calls are cancelled by.
 */
public class Controller {

    private static final AtomicLong sTagSequence = new AtomicLong();

    private final Account mAccount;
    private final Listener mListener;
    private final String mTag;
    private volatile boolean mCancel;

    public Controller(Account account, Listener listener) {
        mAccount = account;
        mListener = listener;
        mTag = "controller-" + sTagSequence.incrementAndGet();
    }

    public Account getAccount() {
        return mAccount;
    }

    public Listener getListener() {
        return mListener;
    }

    public String getTag() {
        return mTag;
    }

    public boolean isCancel() {
        return mCancel;
    }

    /**
     * No callback follows a cancel, and the HTTP calls under this tag are broken off.
     */
    public void cancel() {
        mCancel = true;
        if (mAccount != null) {
            mAccount.getHttpStoreManager().cancel(mTag);
        }
    }

    /** The same as cancel(), under the name the screens call it by. */
    public void cancelController() {
        cancel();
    }
}
