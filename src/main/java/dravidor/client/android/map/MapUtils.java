/*
 * Picks which map engine to use for a location and gives a distance helper. getMapAdapter asks
 * isShouldLoadGoogleMap, which checks AMap data coverage through isAMapDataAvailable and then Play
 * services status. It builds the matching view adapter around a new MapView.
 */
package dravidor.client.android.map;

import android.content.Context;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.MapView;

public class MapUtils {

    /**
     * A private constructor stops instantiation, since every member is static.
     */
    private MapUtils(){}

    /**
     * Distance is always computed with AMapUtils, whichever engine is displayed.
     */
    public static float calculateLineDistance(double startLatitude,double startLongitude,double endLatitude
    ,double endLongitude){
       return AMapUtils.calculateLineDistance(new LatLng(startLatitude,startLongitude)
                ,new LatLng(endLatitude,endLongitude));
    }

    /**
     * 是否使用google地图
     */
    public static boolean isShouldLoadGoogleMap(Context context,double latitude,double longitude){
       // Google is chosen only when both coordinates are non-zero, AMap has no data there, and
       // Play services report SUCCESS; for example, latitude 0 always falls back to AMap.
       return latitude !=0 && longitude !=0 && !isAMapDataAvailable(context,latitude,longitude)
                && GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * 是否支持高德地图数据
     */
    private static boolean isAMapDataAvailable(Context context, double latitude, double longitude){
       return new CoordinateConverter(context).isAMapDataAvailable(latitude,longitude);
    }

    public static IMapViewAdapter getMapAdapter(Context context,double latitude,double longitude){
        // Each call builds a new MapView from the context, so adapters are never shared.
        return isShouldLoadGoogleMap(context,latitude,longitude)
                ? new GoogleMapViewAdapter(new MapView(context))
                :new AmapViewAdapter(new com.amap.api.maps.MapView(context));
    }
}
