/*
 * Defines numeric event ids for the hardware screens (fence, location, track, health and device
 * settings) and two helpers that report an event through the StatisticsController singleton. An id
 * on its own goes through the inherited newCommonStatistics(id). An id with one extra value is
 * first wrapped in a one-entry map and goes through newCommonStatistics(id, map). The ids run
 * consecutively from 31007001 to 31007034, so a new event would take the next value in that block.
 */
package callara.client.android.library.statistics;

import android.support.v4.util.ArrayMap;

import callara.client.android.library.controller.StatisticsController;

import java.util.Map;

/**
 * Extends UmengStatistics so that the static helpers can call its newCommonStatistics factories
 * without naming the class.
 */
public class HardwareStatistics extends UmengStatistics{
    /** 电子围栏 --进入设置界面*/
    public static final int HARDWARE_WALK                           =31007001;
    /** 电子围栏 --选择设备列表按钮*/
    public static final int HARDWARE_WALK_CHOOSE                    =31007002;
    /** 电子围栏 --设置半径点击*/
    public static final int HARDWARE_WALK_RAIL_SET_RADIUS           =31007003;
    /** 电子围栏 --后台开启电子围栏*/
    public static final int HARDWARE_WALK_RAIL_BACKGROUND           =31007004;
    /** 电子围栏 --后台关闭电子围栏*/
    public static final int HARDWARE_WALK_RAIL_CLOSE                =31007005;
    /** 电子围栏 --蓝牙按钮*/
    public static final int HARDWARE_WALK_BLUETOOTH                 =31007006;
    /** 定位 --进入设备*/
    public static final int HARDWARE_LOCATION                       =31007007;
    /** 定位 --位置刷新*/
    public static final int HARDWARE_LOCATION_REFLUS                =31007008;
    /** 定位 --路径规划*/
    public static final int HARDWARE_LOCATION_NAVIGATION            =31007009;
    /** 定位 --切换宠物*/
    public static final int HARDWARE_LOCATION_CHOOSE_PET            =31007010;
    /** 轨迹 --进入设置界面*/
    public static final int HARDWARE_TRACK                          =31007011;
    /** 轨迹 --进入设备历史记录*/
    public static final int HARDWARE_TRACK_DATE                     =31007012;
    /** 轨迹 --轨迹回放*/
    public static final int HARDWARE_LOCATION_TRACK_PLAY            =31007013;
    /** 健康 --运动体重总览页*/
    public static final int HARDWARE_HEALTH                         =31007014;
    /** 健康 --运动体重时间面板*/
    public static final int HARDWARE_HEALTH_DATE                    =31007015;
    /** 健康 --进入运动排行*/
    public static final int HARDWARE_HEALTH_ENTER_RANK              =31007016;
    /** 健康 --进入添加体重页*/
    public static final int HARDWARE_HEALTH_ADD_WEIGHT              =31007017;
    /** 健康 --进入添加目标页*/
    public static final int HARDWARE_HEALTH_ADD_GRAIN               =31007018;
    /** 硬件设施 --硬件设置界面*/
    public static final int HARDWARE_HARDWARE_SETTING               =31007019;
    /** 硬件设施 --电子围栏*/
    public static final int HARDWARE_SETTING_FENCE                  =31007020;
    /** 硬件设施 --遛狗提醒*/
    public static final int HARDWARE_SETTING_WALK                   =31007021;
    /**硬件设施 --充电提示*/
    public static final int HARDWARE_SETTING_CHARGE                 =31007022;
    /** 硬件设施 --电量查询*/
    public static final int HARDWARE_SETTING_POWER                  =31007023;
    /** 硬件设施 --购买指南*/
    public static final int HARDWARE_SETTING_BUY                    =31007024;
    /** 硬件设施 --关于设备*/
    public static final int HARDWARE_SETTING_ABOURT                 =31007025;
    /** 硬件设施 --关于设备--绑定设备引导*/
    public static final int HARDWARE_BIND_ILLUSTRATION              =31007026;
    /** 硬件设施 --关于设备--扫一扫*/
    public static final int HARDWARE_BINDINGS_CODE_CAPTURE          =31007027;
    /** 硬件设施 --关于设备--手动输入*/
    public static final int HARDWARE_BINDINGS_MANUAL                =31007028;
    /** 硬件设施 --关于设备--设备设置*/
    public static final int HARDWARE_DEVICE_SETTING                 =31007029;
    /** 硬件设施 --关于设备--取消绑定*/
    public static final int HARDWARE_SETTING_CANCEL_BINDINGS        =31007030;
    /** 硬件设施 --设备设置--确认取消绑定*/
    public static final int HARDWARE_SETTING_CONFIRM_CANCEL_BINDINGS=31007031;
    /** 硬件设施 --设备设置--远程遥控 */
    public static final int HARDWARE_SETTING_REMOTELY_SHUT_DOWN     =31007032;
    /** 硬件设施 --设备设置--重启设备 */
    public static final int HARDWARE_SETTING_RESTART_DEVICE         =31007033;
    /** 硬件设施 --添加宠物按钮*/
    public static final int HARDWARE_ADD_PET                        =31007034;

    /**
     * A ready-made key for the type argument of the map overload; that method accepts any string
     * as the key.
     */
    public static final String TYPE="type";

    /**
     * Reports an event with no parameters; the id is passed through unchecked, so any int is
     * accepted.
     */
    public static void addStatisticEvent(int id){
        StatisticsController.getInstance().onStatisticsEvent(newCommonStatistics(id));
    }
    /**
     * Reports an event carrying one named value. For example,
     * addStatisticEvent(HARDWARE_SETTING_POWER, TYPE, 2) sends the id 31007023 with the map
     * {"type": 2L}.
     */
    public static void addStatisticEvent(int id,String type,long selectType){
        // A new map is built on each call, so nothing is shared between events or kept after the
        // call.
        Map<String,Object> map=new ArrayMap<String,Object>();
        // selectType is boxed as a Long, so the reported value is a Long even when it is small.
        map.put(type,selectType);
        // Builds the event with the map and hands it straight to the controller; this class holds
        // no reference to it afterwards.
        StatisticsController.getInstance().onStatisticsEvent(newCommonStatistics(id,map));

    }
}
