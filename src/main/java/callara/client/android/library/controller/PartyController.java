/*
 * Wraps each party request in a ControllerRunnable that calls the account's HttpPartyStore with
 * the controller's tag, and runs it with the inherited runDataController. The party list always
 * passes true for the cache, keyed by the feed flag. The detail takes needCache from the caller
 * and is keyed by party id. The count of new activity passes no cache params.
 */
package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.PartyBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.store.remote.HttpPartyStore;

import java.util.List;

/**
 * Entry point for parties: the list of all parties or of those the user took part in, a party's
 * detail and the count of new activity in subscribed parties.
 */
public class PartyController extends BaseControllers {

    /**
     * One shared instance, created by the holder class on first use.
     */
    public static PartyController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final PartyController INSTANCE = new PartyController();
    }

    private PartyController() {
    }

    /** All parties, or (feed) those the user took part in. */
    public Controller getPartyList(final Account account, final boolean feed, Listener<List<PartyBean>> listener) {
        // true is passed where the other calls pass needCache. Feed is sent as 1 and all parties
        // as 0, both in the key and to the server, so the two lists get separate entries.
        return runDataController(new ControllerCacheParams(true, true, "PartyList", feed ? 1 : 0), account, listener,
                new ControllerRunnable<List<PartyBean>>() {
                    @Override
                    public List<PartyBean> run(Controller controller) throws ClientException {
                        return account.getHttpStoreManager().getStore(HttpPartyStore.class).getPartyList(controller.getTag(), feed ? 1 : 0);
                    }
                });
    }

    public Controller getPartyDetail(final Account account, boolean needCache, final long partyId, Listener<PartyBean> listener) {
        // partyId is in the key, so each party has its own entry.
        return runDataController(new ControllerCacheParams(needCache, true, "PartyDetail", partyId), account, listener,
                new ControllerRunnable<PartyBean>() {
                    @Override
                    public PartyBean run(Controller controller) throws ClientException {
                        return account.getHttpStoreManager().getStore(HttpPartyStore.class).getPartyDetail(controller.getTag(), partyId);
                    }
                });
    }

    public Controller myActivityDynamic(final Account account, Listener<Long> listener) {
        return runDataController(null, account, listener, new ControllerRunnable<Long>() {
            @Override
            public Long run(Controller controller) throws ClientException {
                // The Long from the store is handed on unchanged.
                return account.getHttpStoreManager().getStore(HttpPartyStore.class).myActivityDynamic(controller.getTag());
            }
        });
    }
}
