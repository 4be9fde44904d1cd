/*
 * Serializable option with an id, name and icon.
 */
package callara.client.android.library.bean;

import callara.client.android.library.BaseApplication;

import java.io.Serializable;

import dravidor.client.android.controller.R;

public class PetRaceBean implements Serializable {
    private static final long serialVersionUID = 7187035625073533752L;

    public int id;
    public String name;
    public String icon;

    public PetRaceBean() {}

    public PetRaceBean(int id,String name,String icon) {
        this.id = id;
        this.name =name;
        this.icon = icon;
    }

    /**
     * Builds the "all" entry. Only name is set, from the app's localized string, which leaves id
     * at 0 and icon null. BaseApplication.app must already be set when this runs.
     */
    public static PetRaceBean createAllBean(){
        PetRaceBean bean = new PetRaceBean();
        bean.name = BaseApplication.app.getString(R.string.all);
        return bean;
    }
}
