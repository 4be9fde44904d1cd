/*
 * Serializable holder for the list of professionals that a server answer carries; the list may be
 * null.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ProfessionalBean;

import java.io.Serializable;
import java.util.List;

/**
 * The experts recommended for a help category.
 */
public class ProfessionalListBean implements Serializable {
    /**
     * Fixed, so stored copies stay readable.
     */
    private static final long serialVersionUID = 3395071640935591807L;

    public List<ProfessionalBean> professionalList;
}
