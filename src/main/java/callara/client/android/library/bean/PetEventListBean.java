package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The events a pet's owner can add as records.
 */
public class PetEventListBean implements Serializable {
    private static final long serialVersionUID = 5231826001872312447L;

    public List<PetEventBean> events;
}
