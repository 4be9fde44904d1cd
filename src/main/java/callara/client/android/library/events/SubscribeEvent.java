/*
 * Wraps one PartyBean for bus listeners; the field is not final, so a listener can reassign it.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.PartyBean;

/** A party's subscription changed (Subscribe). */
public class SubscribeEvent {
    public PartyBean partyBean;

    public SubscribeEvent(PartyBean partyBean) {
        this.partyBean = partyBean;
    }
}
