/*
 * Hands out one CountryDBStore per manager, created on the first request. The method is
 * synchronized so that concurrent callers share a single helper.
 */
package callara.client.android.library.store.local.db;

import android.content.Context;

/** The app's local databases. */
public class DBStoreManager {

    private final Context mContext;
    private CountryDBStore mCountryDBStore;

    public DBStoreManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public synchronized CountryDBStore getCountryDBStore() {
        if (mCountryDBStore == null) {
            mCountryDBStore = new CountryDBStore(mContext);
        }
        return mCountryDBStore;
    }
}
