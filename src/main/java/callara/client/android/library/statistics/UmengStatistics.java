/*
 * Builds analytics event records and hands them to the shared StatisticsController. Each record
 * carries an int event id, the uid of the account that AccountManager reports as logged in, the
 * creation time in milliseconds and an optional JSON text of extra key/value pairs. The static
 * addStatisticEvent helpers fill a fresh ArrayMap, turn it into a record through
 * newCommonStatistics and pass it on at once, so callers only choose an id and a few values. The
 * many int constants are the ids callers pass in; TYPE and NOTICE_ID are key names instead.
 */
package callara.client.android.library.statistics;

import android.support.v4.util.ArrayMap;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.StatisticsController;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * A single statistics record. Its four public instance fields are filled by the
 * newCommonStatistics factories below; the rest of the class body is a catalog of event ids plus
 * the static helpers that send records.
 */
public class UmengStatistics extends BaseStatistics {
    
    /**
     * A key name for the key/value map, not an event id. Like TYPE, its string becomes a JSON
     * field name in keyValues when passed as the key of the key/value overload.
     */
    public static final String NOTICE_ID = "noticeID";
    /**
     * Event ids start here. Each is a bare int code that newCommonStatistics copies into eventId
     * unchanged. Nothing in this class checks an id, so any int is accepted, including one not
     * declared here.
     */
    public static final int PET_NOTICE_TYPE=10126;
    public static final int TALLY_CREATE=10091;
    public static final int TALLY_CATEGORY=10092;
    public static final int NEWS_LAUNCH=10127;
    public static final int NEWS_COLLECDED=10058;
    public static final int NEWS_SHARD_IMAGE_TEXT=10059;
    public static final int NEWS_SHARD_HTML=10062;
    public static final int NEWS_SHARD_VIDEO=10063;
    public static final int HELP_SEARCH=10200;
    public static final int HELP_PUBLIC=10201;
    public static final int HELP_CLASSIFY=10202;
    
    /**
     * Ids here differ in digit count, for example 10126 above and 35003027 here. The largest
     * values are eight digits, well below Integer.MAX_VALUE (2147483647), so each fits the int
     * eventId field without overflow.
     */
    public static final int PARTY_MAIN_ENTER_WEEKLY_DETAIL=35003027;
    public static final int PARTY_MAIN_ENTER_SHARE_DETAIL=35003034;
    public static final int PARTY_MAIN_ENTER_TEXT_SHARE_DETAIL=35003024;
    public static final int PARTY_VOTE_DETAIL_SHARE=35003021;
    public static final int PARTY_ENTER_VOTE_DETAIL=35003019;
    public static final int PARTY_DEBATE_DETAIL_REVIEW=35003018;
    public static final int PARTY_DEBATE_DETAIL_SHARE=35003017;
    public static final int PARTY_TEXTDATAIL_SHOW_KEYBOARD=32003004;
    public static final int PARTY_SHARE_DETAIL_CLICK_PUBLISH=35003033;
    public static final int WEEYLY_PARTY_SHARE_THIRD=30320070;
    
    
    /**
     * Neighbouring constants are not kept in numeric order, as with 3021019 next to 32003016.
     * Nothing here rejects two names that share a value, so a new id has to be compared against
     * the existing values by hand.
     */
    public static final int ALL_MOMENTS_MOMENTS_DETAIL=3021019;
    public static final int ALL_MOMENTS_JOIN=32003016;
    
    public static final int RECOMMEND_MOMENTS_MORE=32003015;
    public static final int RECOMMEND_MOMENTS_JOIN=32003014;
    public static final int RECOMMEND_MOMENTS_DETAIL=3021015;
    public static final int HOT_POST_CLICK_DETAIL=3021022;
    public static final int HOT_POST_CLICK_MOMENTS=3021021;
    public static final int DETATE_PARTY_CLICK_MORE_REVIEW=32003009;
    public static final int DETATE_PARTY_CLICK_REVIEW=32003008;
    public static final int DETATE_PARTY_CLICK_STAND=3020086;
    public static final int DETATE_PARTY_DETAIL_SHARE_THIRD=32003007;
    
    public static final int VOTE_PARTY_CLICK_REPLY=3020103;
    public static final int VOTE_PARTY_CLICK_MORE_REVIEW=32003013;
    public static final int VOTE_PARTY_CLICK_REVIEW=32003012;
    public static final int VOTE_PARTY_CLICK_STAND=3020098;
    public static final int VOTE_PARTY_DETAIL_SHARE_THIRD=32003010;
    public static final int OPEN_MOMENTS_DETAIL_ACTIVITY=32003003;
    
    public static final int ALL_PARTY_DETATE_PARTY_CLICK_STAND=30320082;
    public static final int ALL_PARTY_DETATE_PARTY_DETAIL=30320083;
    
    public static final int ALL_PARTY_VOTE_PARTY_CLICK_STAND=32003011;
    public static final int ALL_PARTY_MY_PARTY=30320004;
    public static final int MOMENTS_ALL_PARTY=30320002;
    
    public static final int MOMENTS_PARTY=30320000;
    public static final int TEXT_PARTY_REVIEW_LIKE=30320015;
    
    public static final int TEXT_PARTY_REPLTY_HOT_REVIEW=30320016;
    public static final int TEXT_PARTY_REPLTY_OTHER_REVIEW=30320019;
    public static final int SHARE_PARTY_DETAIL=30320022;
    public static final int SHARE_PARTY_DETAIL_SHOW_HOVER=32003005;
    
    public static final int PARTY_DETAIL=34003003;
    public static final int PARTY_MAIN_PAGE_BANNER=34003001;

    public static final int GAME_MAIN_PAGE_BANNER=32012017;
    public static final int GAME_THIRD_SHARE=32012018;
    
    public static final int FACE_MAIN_PAGE_BANNER=32016020;
    
    public static final int MESSAGE_SEND_VOICE=13210;
    public static final int MESSAGE_MALL_SERVICE=34016025;
    public static final int MESSAGE_CLICK_SYSTEM_USER_HELPER=32016019;
    public static final int MESGGAGE_CLICK_NEWS_HELP=34016023;
    public static final int MESGGAGE_CLICK_NOTICE_MESSAGES=34016022;
    public static final int MESGGAGE_CLICK_COMMENT=34016026;
    public static final int MESGGAGE_CLICK_SHARE_LIKE=34016027;
    public static final int MESGGAGE_CLICK_ATTENTION_CHAT=34016028;
    public static final int MESGGAGE_CLICK_UNATTENTION_CHAT=34016029;
    
    public static final int MY_MOMENTS_EXPAND=3021001;
    public static final int MY_MOMENTS_DETAIL=3021002;
    public static final int MY_MOMENTS_ORDER=3021003;
    public static final int MY_THEME_ENABLE=30462003;
    public static final int MY_THEME_CHOICE_THEME=30462004;
    public static final int MY_THEME_GOTO_TASK=30462005;
    public static final int MY_THEME_CLICK_THEME=3100013;
    
    public static final int SYSTEM_USER_HELPER=34016024;
    
    /**
     * Like every id in this class, these go out unchanged as eventId; any extra detail for them
     * must travel in the key/value map.
     */
    public static final int PHOTO_PRETTIFY_NEXT=36001005;
    public static final int PHOTO_PRETTIFY_STICKER=36001006;
    public static final int PHOTO_PRETTIFY_BUBBLES=36001007;
    public static final int PHOTO_PRETTIFY_FILTER=36001008;

    public static final int SHARE_DETAIL_DOUBLE_CLICK_PICTURE=35001009;
    public static final int SHARE_DETAIL_ACTION_MENU=36001015;
    public static final int SHARE_CLICK_RECOMMEND_USER=35001007;
    public static final int SHARE_RECOMMEND_USER_CHANGE_GROUP=35001008;
    public static final int SHARE_VIDEO_CHOOSE_LOCAL_FILE=35001012;
    public static final int SHARE_VIDEO_LOCAL_CHOOSE=36001014;
    public static final int SHARE_ACTIVITY_PUBLISH_BTN=36001020;
    public static final int SHARE_CLICK_START_TRANSCRIBE_VIDEO=35030001;
    
    public static final int MEDIA_PICKER_PHOTOGRAPH=36001011;
    public static final int MEDIA_PICKER_PHOTO_ALBUM=36001012;
    public static final int MEDIA_PICKER_VIDEO=36001013;
    
    public static final int MOMENTS_DETAIL_CLICK_TOP_POST=3021006;
    public static final int MOMENTS_DETAIL_CLICK_POST=3021007;
    public static final int MOMENTS_DETAIL_PUBLISH_IMG_COUNT=3021008;
    public static final int MOMENTS_DETAIL_REVIEW=3021009;
    public static final int MOMENTS_DETAIL_REPLY=3021010;
    public static final int MOMENTS_DETAIL_MORE_REPLY=3021011;
    public static final int MOMENTS_DETAIL_PUBLISH=3021005;
    public static final int MOMENT_DETAIL_CLICK_BANNER=35003038;
    public static final int MOMENTS_BANNER=34003002;
    public static final int MOMENTS_POST_DETAIL_CLICK_MOMENTS=3021014;
    public static final int MOMENTS_POST_DETAIL_ATTENTION=36003009;
    public static final int MOMENTS_PUBLISH_THIRD_SHARE=36003010;
    
    public static final int HELP_COLLECT=12203;
    public static final int HELP_SHARE=12204;
    public static final int HELP_REVIEW=12205;
    public static final int HELP_USEFUL=12206;
    public static final int HELP_DELETE_REPLY=12211;
    public static final int COLUMN_NEWS_LIST=12209;
    
    
    public static final int NEWS_COLUMN_DEL=12208;
    public static final int NEWS_COLUMN_ADD=12207;
    public static final int NEWS_BANN_CLICK=12210;
    public static final int NEWS_COLUMN_CLICK=12215;
    
    public static final int NEWS_SETTING=12212;
    public static final int NEWS_SETTING_NOTIFY=12213;
    
    public static final int PARTY_NEW=12037;
    public static final int PARTY_HOT=12038;
    public static final int PARTY_SHARE=12036;
    public static final int NEWS_SETTING_SOCKET=12214;
    public static final int NEWS_DETAIL=39000;
    public static final int NEWS_REVIEW_LIKE=39007;
    public static final int NEWS_REVIEW=39011;
    public static final int NEWS_REPTY=39008;
    public static final int NEWS_REVIEW_COUNT=39009;
    public static final int NEWS_PULL_TO_REFRESH=37000;
    public static final int NEWS_LOAD_MORE=38000;
    public static final int NEWS_CLICK_RECOMMEND=39005;
    public static final int NEWS_CLICK_ADD_TAG=35004001;
    public static final int NEWS_CLICK_SEARCH=34004002;
    
    public static final int MY_PET_LIST=13006;
    public static final int MY_PET_GOLD=13010;
    
    public static final int MY_PET_GOLD_SHOP=13114;
    public static final int MY_PET_TEXT_RECORD=13056;
    public static final int MY_PET_PHOTO_CAMERA=13057;
    public static final int MY_PET_VIDEO_RECORD=13058;
    public static final int MY_PET_EVENT_RECORD=13059;
    
    public static final int MY_PET_INFO_EDIT=13053;
    public static final int MY_PET_CARD_SHARE=13052;
    public static final int MY_PET_ADD_NOTICE=13069;

    
    
    public static final int USER_SPACE_GIFT_RECEIVE=37019001;
    public static final int USER_SPACE_ATTENTION=37019002;
    public static final int USER_SPACE_USERINFO=37019003;
    public static final int OTHER_SPACE_SETTING=37001001;
    public static final int USER_SPACE_NOTE=13095;
    public static final int USER_SPACE_BLACK=13096;
    public static final int USER_SPACE_SHARE_DETAIL=13101;
    public static final int MY_SPACE_SHARE_DETAIL=13024;
    public static final int USER_SPACE_PET_INFO=13104;
    public static final int USER_MESSAGE=37015006;
    public static final int USE_SPACE_MESSAGE=13171;
    public static final int FIND_PET_FRIENDS=37002003;
    
    
    /**
     * Ids are grouped by name only. Values inside a group, such as 36024022 and 13150 here, do not
     * share a common range.
     */
    public static final int SETTING_ENTRANCE=36024022;
    public static final int SETTING_LOGOUT=13150;
    public static final int SETTING_SHARE_QRCODE=13165;
    public static final int ACCOUNTINFO_SETTING=37024009;
    public static final int ACCOUNT_BIND_TELEPHONE=13128;
    public static final int ACCOUNT_BIND_WEIBO=13129;
    public static final int ACCOUNT_BIND_QQ=13130;
    public static final int ACCOUNT_BIND_WEICHAT=13172;
    public static final int ACCOUNT_THIRD_PLATFORM_UNBIND=35031002;
    public static final int ACCOUNT_THIRD_PLATFORM_BIND=35031003;
    
    public static final int VIDEO_SETTING=13141;
    public static final int VIDEO_SETTING_WIFI=13142;
    public static final int VIDEO_SETTING_AUTO=13143;
    public static final int VIDEO_SETTING_FORBID=13144;
    
    public static final int FACE_CENTER_SETTING=13218;
    public static final int FACE_CENTER_DOWNLOAD=13219;
    public static final int FACE_CENTER_ENTER_DETAIL=36016001;
    
    public static final int MY_MESSAGE=13008;
    public static final int MY_HELP=13011;
    public static final int MY_FARVORITE=13012;
    public static final int MY_HELP_DETAIL=13113;
    public static final int MY_FAVORITE_EDIT=13115;
    public static final int MY_FRIEND_LIST=13007;
    public static final int MY_SPACE=13002;
    public static final int MY_COMMUNITY=37036004;
    
    public static final int ME_CLICK_TOOL_TASK=35033001;
    public static final int ME_EXPERT_TASK=35033002;
    public static final int ME_PROFESSIONAL_TASK=35033003;
    public static final int ME_CLICK_TOOLS=35008007;
    
    public static final int ME_CLICK_DYNAMIC=34020016;
    public static final int ME_CLICK_WALK=34025007;
    public static final int ME_CLICK_TASK=34024042;
    
    public static final int ME_CLICK_MY_FRIENDS=34015031;
    public static final int ME_CLICK_MESSAGE=34016021;
    public static final int ME_CLICK_MY_PET=34014030;
    public static final int ME_CLICK_MY_FAVORATE=34021032;
    public static final int ME_CLICK_TALLY=34022038;
    public static final int ME_CLICK_SKIN=34023039;
    public static final int ME_CLICK_SETTING=34024040;
    public static final int ME_CLICK_ACCOUNT_DETAILED=34019037;
    public static final int ME_CLICK_DIAMOND=34026017;
    public static final int ME_CLICK_COIN=34026018;
    public static final int ME_CLICK_COUPON=34026019;
    public static final int ME_CLICK_SHOPCART=34027033;
    public static final int ME_CLICK_SHOP_ORDER=34027034;
    public static final int ME_CLICK_AFTER_SALES=34027035;
    public static final int ME_CLICK_DELIVERY_ADDRESS=34027036;
    public static final int ME_CLICK_SIGN=34028001;
    
    public static final int SERVICE_PET_TOOLS=37008008;
    public static final int MY_SPACE_CHOICE_USER_BACKGROUND=13014;
    public static final int MY_SPACE_EIDT_INFO=13016;
    
    public static final int MY_SPACE_ADDRESS=13029;
    public static final int MY_SPACE_SAVE_ADDRESS=13043;
    public static final int MY_SPACE_WANT_BREED=13039;
    public static final int EDIT_USERINFO_PET_FEED_YEAR=36019014;
    public static final int EXPERHELP_PUBLISH_CHOICE_TYPE=36006010;
    public static final int EXPER_PUBLISH=36006022;
    public static final int EXPERHELP_PUBLISH_THIRD_SHARE_SUCCESS=36006011;
    public static final int EXPERT_HELP_ADDED_PHOTO=35006013;
    public static final int SHOP_PUBLISH_REVIEW_OTHER=36006008;
    public static final int SHOP_REVIEW_DETAIL_DELETE=36006009;
    
    /**
     * Key under which the two type-taking addStatisticEvent overloads store their long argument,
     * so records from both share that field name in keyValues.
     */
    public static final String TYPE="type";
    public static final int EXPERT_HELP_CLICK_CATEGORY=35006002;
    public static final int EXPERT_HELP_CLICK_TYPE=35006003;
    public static final int EXPERT_HELP_CLICK_ANSER_HIM=35006004;
    
    public static final int EXPERT_HELP_PROFESSIONAL_SPACE_CLICK_EDIT=35033004;
    public static final int MATE_MAIN_ENTER_DETAIL=36011013;
    public static final int ADOPT_MAIN_ENTER_DETAIL=36011012;
    
    public static final int ADOPT_FILTER_CHOICE_AREA=36010002;
    public static final int ADOPT_FILTER_CHOICE_BREED=36010003;
    public static final int ADOPT_FILTER_CHOICE_SEX=36010004;
    public static final int ADOPT_FILTER_CHOICE_SORT=36010005;
    
    public static final int MALL_BANNER=36005002;
    public static final int MALL_TEMPLATE_CLICK_AMOUNT=36005003;
    public static final int MALL_TEMPLATE_CLICK_MORE_AMOUNT=36005004;
    public static final int SHOP_DETAIL=37009005;
    public static final int SHOP_DETAIL_CORRECT=36006005;

    public static final int CLICK_HOME_SIGN=10011;
    public static final int SIGN_TASK_DONE=10012;  

    
    public static final int MY_PET_NOTIFY=37014005;
    public static final int MY_PET_RECORD=37014006;
    
    public static final int EXPERT_HELP_DISEASE_CHECK=35006001;
    public static final int EXPERT_HELP_DISEASE_WIKI=35006017;
    public static final int SERVICE_CLICK_MERCHANT_ENTERING=35034009;
    public static final int SERVICE_CLICK_PROFESSIONAL_ACCREDITATION=35032006;
    
    public static final int MOMENTS_MY_MORE=37003001;
    public static final int MOMENTS_SHARE=37003002;
    public static final int MOMENTS_SRARCH=37003003;
    public static final int MOMENTS_ATTENTION=37003004;
    
    public static final int MOMENTS_DELETE=37003005;
    public static final int MOMENTS_ADD_TOPIC=37003006;
    public static final int MOMENTS_TOPIC_DETAIL=37003007;
    public static final int MOMENTS_ADOPT_DETAIL=37003008;
    public static final int MOMENTS_TOPIC_SEARCH=37003010;
    
    public static final int MY_GIFT_DETAIL=37018007;
    public static final int MOMENTS_MATE_DETAIL=37003009;
    public static final int MY_TALLY_DETAIL=37022008;
    public static final int PARTY_WEEKLY_DETAIL=37003015;
    public static final int USER_QRCODE_SAVE=13193;
    public static final int SIGN_CLICK_SCORE_TASK_MORE=34028005;
    public static final int SIGN_ENTER_RECOMMEND_GOODS=34028006;
    
    public static final int GIFT_TOP=3070002;
    public static final int GIFT_TOP_CHOICE=3070003;
    public static final int GIFT_ENTER_RANK=35018010;
    public static final int PAY_CHOICE_CHANNEL=36018009;
    public static final int SHOP_DETAIL_SHARE=35009014;
    
    public static final int ME_QRCODE=13000;
    public static final int SHOP_FILTER_CITY=35009010;
    
    public static final int USER_INFO_AUTHENTICATION=36024019;
    public static final int AUTHENTICATION_APPLY_FOR=36024020;
    public static final int AUTHENTICATION_SUBMIT=36024021;
    
    public static final int ADD_FRIEND_SEARCH=13083;
    public static final int ADD_FRIEND_QRCODE=13084;
    public static final int ADD_FRIEND_NEARBY=13085;
    public static final int INTEREST_FRIEND_ATTENTION=13087;
    
    public static final int INVITE_CODE_WINDOW_CLOSE=11026;
    public static final int INVITE_CODE_WINDOW_SUCCESS=11027;
    
    public static final int PREVIEW_CHOICE_STICKER=36101002;
    public static final int PREVIEW_CHOICE_MUSIC=36101003;
    public static final int PREVIEW_CHOICE_FILTER=36101004;
    public static final int MOMENTS_THEME_POST_PUBLISH=35003006;
    
    
    public static final int COIN_TASK_INVITE_FRIEND=36028007;//分享好友
    
    public static final int THEME_EXCHANGE_AFFIRM=36023012;
    public static final int MESSAGE_STTING_SPECIAL_ATTENTION=13215;
    public static final int MESSAGE_STTING_NOTE=13216;
    public static final int MESSAGE_STTING_BLACK=13217;
    
    public static final int SETTING_MESSAGE_REMIND_SWITCH=36016008;
    public static final int NOTIFY_OPEN_TIP_WINDOW=36029001;
    
    public static final int NEW_ACCOUNT_TIP_WINDOW=36029002;
    
    public static final int MESSAGE_FORWARD=13230;
    
    public static final int MESSAGE_ATTENTION=13227;
    public static final int MESSAGE_REMOVE_ATTENTION=13228;
    
    public static final int MESSAGE_POP_OPERATION=36016016;
    
    public static final int ENTER_WALK_MAP_MODEL=34025008;
    public static final int WALK_START=34025009;
    public static final int WALK_ENTER_USER_SPACE=34025010;
    public static final int WALK_ENTER_TRACK=34025011;
    public static final int WALK_SHOW_OPEN_GPS_DIALOG=34025012;
    public static final int WALK_CHOOSE_PET=34025013;
    public static final int WALK_STOP_TRACK=34025014;
    public static final int WALK_SHARE=34025015;
    
    public static final int WALK_PET_CAMERA=36125001;
    public static final int WALK_PET_SWITCH_MAP_MODE=36125002;
    
    public static final int SIGN_SUCCESS=34028002;
    public static final int SIGN_SUCCESS_GET_LUCKLY_GIFT=34028003;
    
    public static final int CLICK_MAIN_ACTIVITY_SHOW=11046;
    public static final int CLICK_MAIN_ACTIVITY_MALL=11047;
    public static final int CLICK_MAIN_ACTIVITY_SERVICES=11048;
    public static final int CLICK_MAIN_ACTIVITY_ME=11049;
    public static final int CLICK_MAIN_ACTIVITY_NEWS=34004001;
    
    public static final int CLICK_START_ACTIVITY_REGISTER=11051;
    public static final int CLICK_REGISTER_ACTIVITY_DONE=11052;
    
    
    public static final int CLICK_VERIFICATION_CODE_ACTIVITY_DONE=11054;
    
    public static final int CLICK_SUBMIT_ACCOUNT_INFO_ACTIVITY_DONE=11056;
    
    public static final int CLICK_THIRD_LOGIN=11063;
    
    /**
     * These are sent as plain event ids like the rest. Nothing in this class links an OPEN_ id to
     * a matching CLICK_ id, so callers report each one separately.
     */
    public static final int OPEN_MAIN_ACTIVITY=11044;
    public static final int OPEN_START_ACTIVITY=11050;
    public static final int OPEN_VERIFICATION_CODE_ACTIVITY=11053;
    public static final int OPEN_SUBMIT_ACCOUNT_INFO_ACTIVITY=11055;
    
    public static final int OPEN_ADD_PET_ACTIVITY=11057;
    

    public static final int THIRD_LOGIN_NO_REGISTER=11064;
    
    public static final int CLICK_ADD_PET_ACTIVITY_JUMP=11058;//点击跳过按钮
    public static final int CLICK_ADD_PET_ACTIVITY_DONE=11059;//点击完成
    
    
    
    public static final int OPEN_ADD_RECOMMEND_USER_ACTIVITY=11060;
    
    public static final int CLICK_ADD_RECOMMEND_USER_ACTIVITY_JUMP=11061;
    public static final int CLICK_ADD_RECOMMEND_USER_ACTIVITY_DONE=11062;
    public static final int EMAIL_REGISTER_SUCCESS=35029001;
    
    public static final int ADDPET_SUCCESS=13050;
    public static final int ME_MY_ORDERS=3070000;
    public static final int ME_MY_GIFTS=3070001;
    public static final int ME_MY_THEME=30462002;
    public static final int ME_MY_ACCOUNT_README=3070009;
    public static final int ME_MY_ACCOUNT_GOTO_TASK=3070010;
    public static final int ME_MY_ACCOUNT_GOTO_PAY=3070011;
    public static final int ME_MY_ACCOUNT_GOTO_RECORD=3070012;
    public static final int ME_MY_GOTO_TALLY=3070013;
    public static final int ME_MY_GOTO_THEME=3070014;
    public static final int ME_MY_GIFTS_EXCHANGE_RESULT=3070015;
    
    public static final int ME_MY_GIFTS_FANS_TOP=3070004;
    public static final int ME_MY_GIFTS_CLICK_GOTO_MALL=3070005;
    public static final int ME_MY_GIFTS_CLICK_GOTO_PAY=3070006;
    public static final int ME_MY_GIFTS_CLICK_PAY=3070007;
    public static final int ME_MY_GIFTS_EXCHANGE=3070008;
    
    public static final int ME_ADD_FRINED=13001;
    public static final int ME_TASK_CLICK_MANAGER=35008008;
    public static final int ME_TASK_CLICK_CONFIRM_MANAGER=35008009;
    
    public static final int ADD_FRIEND_INVITE_FRIEND=36015005;
    
    public static final int ADD_FRIEND_INVITE_PLATFORM=36016003;
    
    public static final int ENTER_ADD_PET_ACTIVITY=36014015;
    
    public static final int ADOPT_PUBLISH_CLICK_UPLOAD_VIDEO=36010001;

    /**
     * Event id copied straight from the factory argument, with no range or membership check.
     */
    public int eventId;
    /**
     * JSON text of the extra pairs. It is the empty string when no map was given, null when
     * building the JSON failed, and whatever text the caller passed in the String factory.
     */
    public String keyValues;
    /**
     * Wall-clock time from System.currentTimeMillis in milliseconds since the Unix epoch. It is
     * taken when the record is built, not when the controller handles it.
     */
    public long time;
    /**
     * Uid of the logged-in account, read at build time. A later login change does not alter
     * records already built.
     */
    public long uid;

    /**
     * Records an event with two extras: "from" holds the int source as an Integer and TYPE holds
     * type as a Long. For example, NEWS_DETAIL (39000) with type 3 and from 2 gives keyValues
     * describing an object with from 2 and type 3. Field order follows the map's key iteration.
     * The map is created per call, so clearing it inside newCommonStatistics affects no caller.
     */
    public static void addStatisticEvent(int eventId,long type,int from){
        // Only keySet and get are used on this map later, so the ArrayMap just has to hold the two
        // entries until they are copied into JSON.
        Map<String, Object> hashMap=new ArrayMap<String, Object>();
        hashMap.put("from", from);
        hashMap.put(TYPE, type);
        // The record is built in full, including the uid lookup and the timestamp, before
        // getInstance hands it to the controller. The stored time is therefore that of this call.
        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(eventId,hashMap));
    }
    
    /**
     * Same as the three-argument form without "from". keyValues holds only the TYPE entry; for
     * example, type 7 gives an object with a single field, type 7.
     */
    public static void addStatisticEvent(int eventId,long type){
        Map<String, Object> hashMap=new ArrayMap<String, Object>();
        hashMap.put(TYPE, type);
        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(eventId,hashMap));
    }
    
    /**
     * Stores one caller-named pair. The key is used as the JSON field name verbatim, so passing
     * TYPE gives the same shape as the two-argument overload. A null key makes JSONObject throw,
     * which leaves the record's keyValues null instead of failing the call.
     */
    public static void addStatisticEvent(int eventId,String key,long value){
        Map<String, Object> hashMap=new ArrayMap<String, Object>();
        hashMap.put(key, value);
        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(eventId,hashMap));
    }
    
    /**
     * Records an event with no extras. keyValues ends up as the empty string through
     * newCommonStatistics(int, String).
     */
    public static void addStatisticEvent(int eventId){
        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(eventId));
    }

    /**
     * Delegates to the String factory with an empty string. This matches what the Map factory
     * gives for a null map.
     */
    public static UmengStatistics newCommonStatistics(int eventId) {
        return newCommonStatistics(eventId, "");
    }

    /**
     * Turns kvs into JSON text. Each key is copied with its value into a JSONObject, and the
     * object's toString becomes keyValues. Any exception while copying or serialising is
     * swallowed, and the record is returned early with keyValues still null; eventId, uid and time
     * are already set by then. Whenever the map is non-null, the finally block empties kvs, so a
     * caller that reuses its own map will find it empty afterwards.
     */
    public static UmengStatistics newCommonStatistics(int eventId, Map<String, Object> kvs) {
        UmengStatistics umengStatistics = new UmengStatistics();
        umengStatistics.eventId = eventId;
        // Precondition: getLoginAccount must return an account, because its result is dereferenced
        // without a check.
        umengStatistics.uid = AccountManager.getInstance().getLoginAccount().getUid();
        umengStatistics.time = System.currentTimeMillis();
        // A null map gives the empty string, whereas a failed conversion leaves null, so the two
        // outcomes remain distinguishable in keyValues.
        if (kvs != null) {
            try {
                Set<String> set = kvs.keySet();
                JSONObject jsonObject = new JSONObject();
                // Values pass to JSONObject.put as objects. Numbers, strings and booleans become
                // JSON values, and a null value leaves the key out. A NaN or infinite Double
                // throws a JSONException, which lands in the catch below.
                for (String key : set) {
                    jsonObject.put(key, kvs.get(key));
                }
                // Serialised once after the loop, so a failure partway through leaves keyValues
                // unset instead of holding partial text.
                umengStatistics.keyValues = jsonObject.toString();
            } catch (Exception e) {
                return umengStatistics;
            } finally {
                // Runs in both the normal and the catch path, after the return value has been
                // chosen. keyValues is already a string or null by then, so clearing the map
                // cannot change it.
                kvs.clear();
            }
        } else {
            umengStatistics.keyValues = "";
        }
        return umengStatistics;
    }

    
    /**
     * Takes ready-made text: kv is stored as keyValues without parsing or checking. A null kv
     * gives a null keyValues, and non-JSON text passes through unchanged to the controller.
     */
    public static UmengStatistics newCommonStatistics(int eventId, String kv) {
        UmengStatistics umengStatistics = new UmengStatistics();
        umengStatistics.eventId = eventId;
        umengStatistics.uid = AccountManager.getInstance().getLoginAccount().getUid();
        umengStatistics.time = System.currentTimeMillis();
        umengStatistics.keyValues = kv;
        return umengStatistics;
    }
}
