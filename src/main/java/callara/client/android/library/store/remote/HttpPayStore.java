/*
 * Declares the payment requests bound to PayHttpProtocol. getDiamondGoods lists the goods, and
 * each of the three create calls takes one goodsId as a String for one pay channel: the AliPay and
 * WeChat orders answer with a PrepaymentBean, the Unicom one with its own UnicomPayBean.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.GoodsBean;
import callara.client.android.library.bean.PrepaymentBean;
import callara.client.android.library.bean.UnicomPayBean;
import callara.client.android.library.http.protocol.PayHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

import java.util.List;

/**
 * Pay order calls: each creates an order for one goods id; and the diamond packages.
 */
public interface HttpPayStore {

    @ProtocolClazz(PayHttpProtocol.class)
    List<GoodsBean> getDiamondGoods(
            @ProtocolTag String tag
            ) throws ClientException;

    @ProtocolClazz(PayHttpProtocol.class)
    PrepaymentBean createAliPayOrder(
            @ProtocolTag String tag
            , @ProtocolParam(name = "goodsId") String goodsId
            ) throws ClientException;

    @ProtocolClazz(PayHttpProtocol.class)
    PrepaymentBean createWechatPayOrder(
            @ProtocolTag String tag
            , @ProtocolParam(name = "goodsId") String goodsId
            ) throws ClientException;

    /**
     * Takes the same single goodsId as the other two, but its result is a UnicomPayBean, so it
     * cannot go through the PrepaymentBean handling.
     */
    @ProtocolClazz(PayHttpProtocol.class)
    UnicomPayBean createUnicomPayOrder(
            @ProtocolTag String tag
            , @ProtocolParam(name = "goodsId") String goodsId
            ) throws ClientException;
}
