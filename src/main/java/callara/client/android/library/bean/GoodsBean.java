package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * Goods the user can pay for: a diamond package carries the diamonds it gives; price is the
 * amount to pay, e.g. "6.00".
 */
public class GoodsBean implements Serializable {
    private static final long serialVersionUID = 3310682790452186641L;

    public String goodsId;
    public String title;
    public String price;
    public int diamond;
}
