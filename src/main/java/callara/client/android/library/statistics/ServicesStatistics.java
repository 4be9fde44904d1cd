/*
 * Holds numeric event ids for the services area (entry tiles, points mall, adoption, mating, city
 * services and tools) and the same two reporting helpers as the hardware statistics class. Each
 * helper wraps an id, and optionally one keyed value, into an event from the inherited
 * newCommonStatistics and passes it to the StatisticsController singleton. The ids do not form one
 * block: five-digit values sit beside seven- and eight-digit ones, so a new value cannot be taken
 * from its neighbours and has to be chosen on its own.
 */
package callara.client.android.library.statistics;

import android.support.v4.util.ArrayMap;

import callara.client.android.library.controller.StatisticsController;

import java.util.Map;

/**
 * Inherits from UmengStatistics only for access to its static newCommonStatistics factories; every
 * member declared here is static.
 */
public class ServicesStatistics extends UmengStatistics{

    /** 服务部分 */
    /** 工具 */
    public static final int  OPEN_SERVICES_PET_TOOLS               = 12217;
    /** 超市 */
    public static final int  OPEN_SERVICES_PET_CITY_SHOP           = 12220;
    /** 硬件设施 */
    public static final int  OPEN_SERVICES_PET_HARDWARE            = 12221;
    /** 宠物领养 */
    public static final int  OPEN_SERVICES_PET_ADOPT               = 12222;
    /** 宠物配对*/
    public static final int  OPEN_SERVICES_PET_MATE                = 12223;
    /** 互动游戏 */
    public static final int  OPEN_SERVICES_PET_GAMES               = 12224;
    /** 宠物应用 */
    public static final int  OPEN_SERVICES_PET_APPS                = 12225;
    /** 公益活动 */
    public static final int  OPEN_SERVICES_PET_COMMONWEAL          = 12226;
    /** 爱宠证书 */
    public static final int  OPEN_SERVICES_PET_CERTIFICATE         = 12227;
    /** 宠物专家帮 */
    public static final int  OPEN_SERVICES_PET_EXPERT_HELP         = 35006018;


    /** 点击游戏下载 */
    public static final int  CLICK_GAME_DOWNLOAD                   = 3050001;
    /** 积分商城 */
    public static final int  CLICK_MALL                            = 12219;
    /** 美吧 */
    public static final int  CLICK_MALL_SERVICE                    = 3070015;

    /** 积分商城搜索 */
    public static final int  CLICK_MALL_SEARCH                     = 14000;
    /** 积分中心 */
    public static final int  CLICK_MALL_CENTER                     = 14020;
    /** 积分分类 */
    public static final int  CLICK_MALL_CATEGORY                   = 14021;
    /** 积分市场 */
    public static final int  CLICK_MALL_MARKET                     = 14022;
    /** 领养列表 */
    public static final int  ADOPT_LIST_PUBLISH                    = 14023;
    /** 领养列表筛选 */
    public static final int  ADOPT_LIST_FILLTER                    = 14024;
    /** 领养详情：我要领养 */
    public static final int  ADOPT_DETAIL_WANT_ADOPT               = 14028;
    /** 领养详情：补充完整信息 */
    public static final int  ADOPT_PUBLISH_PERFECTINFO             = 14029;
    /**  领养发布按钮*/
    public static final int  ADOPT_CLICK_PUBLISH_BUTTON            = 14031;
    /**  领养发布成功*/
    public static final int  ADOPT_PUBLISH_SUCCESS                 = 14032;
    /**  领养列表*/
    public static final int  OPEN_ADOPT_LIST                       = 14039;


    /** 城市服务进入分类 */
    public static final int CITY_SERVICE_ENTER_CLASSIFY            =10074;
    /** 城市服务进入商户详情--电话*/
    public static final int CITY_SERVICE_SHOP_DETAIL_TEL           =10065;
    /** 城市服务进入商户详情--收藏*/
    public static final int CITY_SERVICE_SHOP_DETAIL_COLLECT       =10066;
    /** 城市服务进入商户详情--分享*/
    public static final int CITY_SERVICE_SHOP_DETAIL_SHARE         =10067;
    /** 城市服务进入商户详情--路径规划*/
    public static final int CITY_SERVICE_SHOP_DETAIL_NAVIGATION    =10069;
    /** 城市服务分类搜索*/
    public static final int CITY_SERVICE_TYPE_SEACH               =10088;
    /** 工具类型 */
    public static final int TOOLS_TYPE                             = 10090;

    /** 配对列表*/
    public static final int  MATE_LIST_PUBLISH                     = 14033;
    /** 配对发布按钮 */
    public static final int  MATE_CLICK_PUBLISH_BUTTON             = 14035;
    /** 配对发布成功 */
    public static final int  MATE_PUBLISH_SUCCESS                  = 14036;
    /** 配对列表筛选  */
    public static final int  MATE_LIST_FILLTER                     = 14037;
    /** 配对详情：联系Ta  */
    public static final int  MATE_DETAIL_CONTACT_USER              = 14038;
    /** 打开配对列表  */
    public static final int  OPEN_MATE_LIST                        = 14040;

    /**
     * A ready-made key for the type argument of the map overload; any other string key also works.
     */
    public static final String TYPE="type";

    /**
     * Sends just the id, with no parameter map, through the controller singleton.
     */
    public static void addStatisticEvent(int id){
        StatisticsController.getInstance().onStatisticsEvent(newCommonStatistics(id));
    }
    /**
     * Attaches one named value to the event. For example,
     * addStatisticEvent(OPEN_SERVICES_PET_ADOPT, TYPE, 1) sends the id 12222 with {"type": 1L}.
     */
    public static void addStatisticEvent(int id,String type,long selectType){
        // A fresh map per call keeps parameters from one event out of the next.
        Map<String,Object> map=new ArrayMap<String,Object>();
        // The value is boxed as a Long, whatever its size.
        map.put(type,selectType);
        // The controller receives the finished event at once; this class keeps no state between
        // calls.
        StatisticsController.getInstance().onStatisticsEvent(newCommonStatistics(id,map));

    }

}
