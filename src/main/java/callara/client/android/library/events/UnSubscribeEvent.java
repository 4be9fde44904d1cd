/*
 * Wraps one PartyBean for bus listeners; the field is not final, so a listener can reassign it.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.PartyBean;

/** A party's subscription changed (UnSubscribe). */
public class UnSubscribeEvent {
    public PartyBean partyBean;

    public UnSubscribeEvent(PartyBean partyBean) {
        this.partyBean = partyBean;
    }
}
