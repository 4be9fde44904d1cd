package callara.client.android.library.http.bean;

import callara.client.android.library.bean.UserBean;

import java.io.Serializable;

/**
 * The signed-in user's summary on the Me tab: the user and the counts of diamonds, coins,
 * coupons, gifts, cart items and orders.
 */
public class UserCenterBean implements Serializable {
    private static final long serialVersionUID = -6519800391523427313L;

    public UserBean user;
    public int diamond;
    public int coin;
    public int couponCount;
    public int giftCount;
    public int shoppingCartCount;
    public int orderCount;
}
