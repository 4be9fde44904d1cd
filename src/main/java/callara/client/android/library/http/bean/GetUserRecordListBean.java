package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PetRecordBean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a pet's records, newest first, with the total number in count.
 */
public class GetUserRecordListBean implements Serializable {
    private static final long serialVersionUID = -2263794386427093377L;

    public List<PetRecordBean> records;
    public int count;
}
