package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * A created pay order as the pay handler takes it: the order's token and its pay type.
 */
public class PrepaymentBean implements Serializable {
    private static final long serialVersionUID = 6051793237741503380L;

    public String tokenId;
    public String type;
}
