package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * One row of the mate list: the mate post and its distance in metres from the place asked about
 * (-1 when unknown).
 */
public class MateInfoBean implements Serializable {
    private static final long serialVersionUID = 4409650431981266112L;

    public MateDetailBean mateInfo;
    public int distance = -1;
}
