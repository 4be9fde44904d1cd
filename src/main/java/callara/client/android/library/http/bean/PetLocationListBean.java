package callara.client.android.library.http.bean;

import java.util.List;

/**
 * The last tracker positions of some pets.
 */
public class PetLocationListBean {
    public List<PetLocationBean> petLocations;
}
