package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.BusinessListBean;
import callara.client.android.library.bean.BusinessReviewBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.http.bean.CityBusinessInfoBean;
import callara.client.android.library.http.bean.CityCategoryListBean;
import callara.client.android.library.http.bean.GetBusinessReviewListBean;
import callara.client.android.library.http.protocol.CityServiceHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

import java.util.List;

/**
 * 城市服务相关协议访问类。
 */
public interface HttpCityServiceStore {

    /**
     * 获取城市服务分类列表
     * @param tag
     * @param cityId
     * @param lat
     * @param lng
     * @return
     * @throws ClientException
     */
    @ProtocolClazz(CityServiceHttpProtocol.class)
    CityCategoryListBean getCategoryList(
            @ProtocolTag String tag
            , @ProtocolParam(name = "cityId") int cityId
            , @ProtocolParam(name = "lat") long lat
            , @ProtocolParam(name = "lng") long lng) throws ClientException;

    /**
     * 获取城市服务商家基本信息
     * @param tag
     * @param businessId
     * @return
     * @throws ClientException
     */
    @ProtocolClazz(CityServiceHttpProtocol.class)
    CityBusinessInfoBean getBusinessInfo(
            @ProtocolTag String tag
            , @ProtocolParam(name = "businessId") long businessId
            ) throws ClientException;


    /**
     * 获取城市服务地图模式下商家列表
     * @param tag
     * @param categoryId
     * @param cityId
     * @param lat
     * @param lng
     * @param userLat
     * @param userLng
     * @param pageSize
     * @return
     * @throws ClientException
     */
    @ProtocolClazz(CityServiceHttpProtocol.class)
    BusinessListBean getBusinessMapInfo(
            @ProtocolTag String tag
            , @ProtocolParam(name = "categoryId") long categoryId
            , @ProtocolParam(name = "cityId", autoFilter = true) int cityId
            , @ProtocolParam(name = "lat") long lat
            , @ProtocolParam(name = "lng") long lng
            , @ProtocolParam(name = "userLat") long userLat
            , @ProtocolParam(name = "userLng") long userLng
            , @ProtocolParam(name = "pageSize") int pageSize
            ) throws ClientException;

    /**
     * 获取城市服务列表模式下商家列表
     * @param tag
     * @param categoryId
     * @param provinceId
     * @param cityId
     * @param countyId
     * @param lat
     * @param lng
     * @param distance
     * @param pageNum
     * @param pageSize
     * @return
     * @throws ClientException
     */
    @ProtocolClazz(CityServiceHttpProtocol.class)
    BusinessListBean getBusinessList(
            @ProtocolTag String tag
            , @ProtocolParam(name = "categoryId") long categoryId
            , @ProtocolParam(name = "provinceId", autoFilter = true) int provinceId
            , @ProtocolParam(name = "cityId", autoFilter = true) int cityId
            , @ProtocolParam(name = "countyId", autoFilter = true) int countyId
            , @ProtocolParam(name = "lat") long lat
            , @ProtocolParam(name = "lng") long lng
            , @ProtocolParam(name = "distance", autoFilter = true) int distance
            , @ProtocolParam(name = "pageNum") int pageNum
            , @ProtocolParam(name = "pageSize") int pageSize
            ) throws ClientException;

    /**
     * 获取某个商家评论
     * @param tag
     * @param reviewId
     * @return
     * @throws ClientException
     */
    @ProtocolClazz(CityServiceHttpProtocol.class)
    BusinessReviewBean getBusinessReviewInfo(
            @ProtocolTag String tag
            , @ProtocolParam(name = "reviewId") long reviewId
            ) throws ClientException;

    /**
     * 获取某个商家评论列表
     * @param tag
     * @param businessId
     * @param time
     * @param pageSize
     * @return
     * @throws ClientException
     */
    @ProtocolClazz(CityServiceHttpProtocol.class)
    GetBusinessReviewListBean getBusinessReviewList(
            @ProtocolTag String tag
            , @ProtocolParam(name = "businessId") long businessId
            , @ProtocolParam(name = "time") long time
            , @ProtocolParam(name = "pageSize") int pageSize
            ) throws ClientException;


    /**
     * 提交某个评论
     * @param tag
     * @param businessId
     * @param content
     * @param imageUrls
     * @return
     * @throws ClientException
     */
    @ProtocolClazz(CityServiceHttpProtocol.class)
    IdBean publishReview(
            @ProtocolTag String tag
            , @ProtocolParam(name = "businessId") long businessId
            , @ProtocolParam(name = "content") String content
            , @ProtocolParam(name = "imageUrls") List<ImageUrlBean> imageUrls
            ) throws ClientException;

    /**
     * 删除某个评论
     * @param tag
     * @param reviewId
     * @return
     * @throws ClientException
     */
    @ProtocolClazz(CityServiceHttpProtocol.class)
    boolean deleteReview(
            @ProtocolTag String tag
            , @ProtocolParam(name = "reviewId") long reviewId
            ) throws ClientException;

    /**
     * 商家信息纠错
     * @param tag
     * @param businessId
     * @param typeId
     * @param lat
     * @param lng
     * @return
     * @throws ClientException
     */
    @ProtocolClazz(CityServiceHttpProtocol.class)
    boolean checkError(
            @ProtocolTag String tag
            , @ProtocolParam(name = "businessId") long businessId
            , @ProtocolParam(name = "type") int typeId
            , @ProtocolParam(name = "lat", autoFilter = true) long lat
            , @ProtocolParam(name = "lng", autoFilter = true) long lng
            ) throws ClientException;

    /**
     * 搜索商家
     * @param tag
     * @param cityId
     * @param lat
     * @param lng
     * @param pageNum
     * @param pageSize
     * @param keyword
     * @return
     * @throws ClientException
     */
    @ProtocolClazz(CityServiceHttpProtocol.class)
    BusinessListBean searchBusiness(
            @ProtocolTag String tag
            , @ProtocolParam(name = "cityId") int cityId
            , @ProtocolParam(name = "lat") long lat
            , @ProtocolParam(name = "lng") long lng
            , @ProtocolParam(name = "pageNum") int pageNum
            , @ProtocolParam(name = "pageSize") int pageSize
            , @ProtocolParam(name = "keyword") String keyword
            ) throws ClientException;
}
