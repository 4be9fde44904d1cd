/*
 * Collects event ids for the moments panel, the recommendation lists, the share detail pages,
 * gifting and the bottom share tab, plus three senders that pass events to StatisticsController.
 * Each sender builds its event with UmengStatistics.newCommonStatistics. This class does not
 * extend UmengStatistics, unlike the hardware and services statistics classes, so every call names
 * that class explicitly. sendStaticEvent sends only an id, sendStatisticEvent attaches one keyed
 * int, and sendFindFriendsStatisticEvent always reports FIND_FRIEND_FILTER together with five
 * filter fields.
 */
package callara.client.android.library.statistics;

import android.support.v4.util.ArrayMap;

import callara.client.android.library.controller.StatisticsController;

import java.util.Map;

/**
 * 动态面板数据统计
 */
public class ShowStatisticEvent{
    /**动态统计推荐菜单统计 */
    public static final int MOMENT_RECOMMEND                            = 12000;
    /**动态统计精选菜单统计 */
    public static final int MOMENT_CHOICE                               = 12001;
    /**动态统计关注菜单统计 */
    public static final int MOMENT_ATTENTION                            = 12002;
    /**动态统计拍照发布统计 */
    public static final int MOMENT_TAKING_PHOTO                         = 12003;
    /**动态统计热门排行更多统计 */
    public static final int MOMENT_RECOMMEND_STAR_HOT_MORE              = 12006;
    /**动态统计附近萌宠更多统计 */
    public static final int MOMENT_RECOMMEND_NEAR_PETS_MORE             = 12007;
    /**动态统计热门喵星人更多统计 */
    public static final int MOMENT_RECOMMEND_HOT_LIKES_MORE             = 12008;
    /**动态统计最新喵星人更多统计 */
    public static final int MOMENT_RECOMMEND_NEW_COMER_PETS_MORE        = 12009;
    /**动态统计牵友宠物更多统计 */
    public static final int MOMENT_RECOMMEND_FRIENDS_LIKE_MORE          = 12010;
    /**其他筛选统计 */
    public static final int FIND_FRIEND_FILTER                          = 12047;
    /**喵星人筛选统计 */
    public static final int NEAR_PET_FILTER                             = 12061;

    /**全站热门活动统计 */
    public static final int MOMENT_ALL_HOT_ACTIVITY                     = 12039;
    /**订阅热门活动统计 */
    public static final int MOMENT_SUBSCIBE_HOT_ACTIVITY                = 12040;

    /**精选分享统计 */
    public static final int MOMENT_CHOICE_SHARE_DETAIL                  = 12020;
    /**精选Banner统计 */
    public static final int MOMENT_CHOICE_BANNER                        = 12016;
    /**分享广场Banner统计 */
    public static final int SHARE_RECOMMEND_BANNER                      = 12017;
    /**关注分享详情统计 */
    public static final int MOMENT_ATTENTION_SHARE_DETAIL               = 12031;
    /**分享详情页更多喜欢统计 */
    public static final int MOMENT_SHARE_DETAIL_MORE_LIKE_LIST          = 12089;
    /**分享详情页点击关注统计 */
    public static final int MOMENT_SHARE_DETAIL_ATTITENTION            = 12087;
    /**分享详情页点击评论统计 */
    public static final int MOMENT_SHARE_DETAIL_REVIEW                  = 12094;
    /**分享详情页点击分享统计 */
    public static final int MOMENT_SHARE_DETAIL_SHARE                   = 12095;
    /**分享详情页删除分享 */
    public static final int SHARE_DETAIL_DELETE_SHARE                   = 12096;
    /**分享详情页删除评论 */
    public static final int SHARE_DETAIL_DELETE_REVIEW                  = 12097;
    /**附近萌宠分享双击统计 */
    public static final int NEAR_PET_SHARE_DOUBLE_CLICK                 = 12069;
    /**附近萌宠宠物主页统计 */
    public static final int NEAR_PET_PET_HOME_PAGE                      = 12068;
    /**附近萌宠分享详情统计 */
    public static final int NEAR_PET_SHARE_DETAIL                       = 12070;
    /**最新喵星人分享主页统计 */
    public static final int NEW_COMER_PET_PET_HOME_PAGE                 = 12076;
    /**最新喵星人分享双击分享统计 */
    public static final int NEW_COMER_PET_SHARE_DOUBLE_CLICK            = 12077;
    /**最新喵星人分享详情统计 */
    public static final int NEW_COMER_PET_SHARE_DETAIL                  = 12078;
    /**最新喵星人个人主页统计 */
    public static final int NEW_COMER_PET_PERSONAL_HOME_PAGE            = 12075;
    /**萌宠热排个人主页统计 */
    public static final int STAR_HOT_PERSONAL_HOME                      = 12057;
    /**萌宠热排宠物主页统计 */
    public static final int STAR_HOT_PET_HOME                           = 12058;
    /**萌宠热排热门关注统计 */
    public static final int STAR_HOT_ATTENTION                           = 12059;
    /**萌宠热排分享详情统计 */
    public static final int STAR_HOT_SHARE_LIST                          = 12060;
    /**热门喵星人当天统计 */
    public static final int DAY_RANK                                     = 12072;
    /**热门喵星人历史统计 */
    public static final int HISTORY_RANK                                 = 12073;
    /**牵友宠物宠物主页统计*/
    public static final int FRIEND_LIKE_PET_HOME_PAGE                  = 12081;
    /**牵友宠物个人主页统计*/
    public static final int FRIEND_LIKE_PERSONAL_HOME_PAGE             = 12080;
    /**牵友宠物双击分享统计 */
    public static final int FRIEND_LIKE_SHARE_DOUBLE_CLICK             = 12082;
    /**牵友宠物详情分享统计 */
    public static final int FRIEND_LIKE_SHARE_DETAIL                   = 12083;

    /**推荐分享中的最新分享*/
    public static final int RECOMMEND_NEW_SHARE                        = 3011030;
    /**推荐分享中的帅哥靓女分享*/
    public static final int RECOMMEND_BOY_FIRL_SHARE                   = 3011052;
    /**推荐分享中的魅力宠物分享*/
    public static final int RECOMMEND_CHARM_SHARE                      = 32002001;
    /**点击精选分享*/
    public static final int MOMENT_CHOICE_NAVIGATION                   = 3010003;


    /**动态统计附近萌宠列表统计 */
    public static final int MOMENT_RECOMMEND_NEAR_PETS_LIST             = 12012;
    /**动态统计热门喵星人列表统计 */
    public static final int MOMENT_RECOMMEND_HOT_LIKES_LIST             = 12013;
    /**动态统计最新喵星人列表统计 */
    public static final int MOMENT_RECOMMEND_NEW_COMER_PETS_LIST        = 12014;
    /**动态统计牵友宠物列表统计 */
    public static final int MOMENT_RECOMMEND_FRIENDS_LIKE_LIST          = 12015;
    /**动态统计萌星热排列表统计 */
    public static final int MOMENT_RECOMMEND_STAR_HOT_LIST              = 12011;
    /** 动态推荐--找好友 */
    public static final int MOMENT_RECOMMEND_FIND_FRIENDS               = 12005;

    /** 送出礼物 */
    public static final int SEND_GIFT                                    = 3070017;
    /** 选择礼物送礼 */
    public static final int CHOICE_GIFT                                    = 3070016;
    /** 送礼余额不足 */
    public static final int SEND_FAIL_BALANCE_LACK                                    = 3070018;

    /**底部tab 分享*/
    public static final int SHARE_CHOICE_CAMERA                          =10196;

    /**照片*/
    public static final int SHARE_CHOICE_PICTURE                          =10197;

    /**视频*/
    public static final int SHARE_CHOICE_VIDEO                            =10198;

    /**
     * A ready-made key for the type argument of sendStatisticEvent; the method takes any string as
     * the key.
     */
    public static final String TYPE="type";

     /**
      * Reports an event with one named int value. For example,
      * sendStatisticEvent(MOMENT_RECOMMEND, TYPE, 3) sends the id 12000 with {"type": 3}.
      */
     public static void sendStatisticEvent(int id,String type,int selectType){
            Map<String,Object> map=new ArrayMap<String,Object>();
            // selectType is an int here, so the value is boxed as an Integer, while the helpers in
            // the hardware and services classes box a Long. A receiver comparing values by type
            // would see the difference.
            map.put(type,selectType);
            // The map overload of the factory is used, so the single entry travels with the event.
            StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(id,map));
     }

    /**
     * The no-parameter variant; apart from the name it does the same as the one-argument helpers
     * in the other statistics classes.
     */
    public static void sendStaticEvent(int id){
        // The event carries only the id, with no map.
        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(id));
    }

    /**
     * The id is fixed to FIND_FRIEND_FILTER, so the chosen filters travel only as map entries, and
     * every call sends all five of them.
     */
    public static void sendFindFriendsStatisticEvent(int cityId,int petGender,int userGender,long breedId,int raceId){
        // The map holds five distinct keys, so no entry overwrites another.
        Map<String,Object> map=new ArrayMap<String,Object>();
        map.put("cityId",cityId);
        map.put("petGender",petGender);
        // userGender is stored under the key "gender", while the pet's gender uses "petGender";
        // anything reading the event must use these exact keys.
        map.put("gender",userGender);
        // breedId is a long and is boxed as a Long, while the other four values are boxed as
        // Integers.
        map.put("breedId",breedId);
        map.put("raceId",raceId);
        // Reports the filter event through the controller singleton; the map is not kept after the
        // call.
        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(FIND_FRIEND_FILTER, map));
    }

}
