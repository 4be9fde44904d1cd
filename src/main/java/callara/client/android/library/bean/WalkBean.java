/*
 * Tracks one walk. Coordinates are kept as integer microdegrees, so 39.9 degrees is stored as
 * 39900000, and are converted back for the map and search libraries. addLocation records points
 * only after startTime is set, appending to traces and updating the current lat and lng.
 * getLocations encodes traces as a "lat,lng|lat,lng" string in the locations field, and
 * getTrackLocationList rebuilds traces from that string when they are missing, so each form can
 * seed the other.
 */
package callara.client.android.library.bean;

import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WalkBean implements Serializable {
    private static final long serialVersionUID = 8619759514970692847L;

    public String imageUrl;
    public String localImageurl;
    public long walkId;
    public long createTime;
    public long startTime;
    public long lastAddTime;
    public long walkTime; // 遛遛时长
    public int walkDistance; // 遛遛距离
    public long lat;
    public long lng;
    public String address;
    public List<PetBean> pets;
    public UserBean user;
    private String locations;
    private List<WalkpetImageUrlBean> imageUrls;
    public int distance;
    public List<TrackLocationBean> traces;
    private boolean isStop;

    public List<WalkpetImageUrlBean> getImageUrls() {
        if (imageUrls == null) {
            imageUrls = new ArrayList<>();
        }
        return imageUrls;
    }

    public WalkBean() {
        super();
    }

    public boolean isStop() {
        return isStop;
    }

    public void setIsStop(boolean stop) {
        isStop = stop;
    }

    public LatLng getLatLng() {
        // Divides by 1e6 to turn microdegrees back into degrees.
        return new LatLng(lat / 1000000d, lng / 1000000d);
    }

    //google map
    public com.google.android.gms.maps.model.LatLng getLatLngGMap() {
        return new com.google.android.gms.maps.model.LatLng(lat / 1000000d, lng / 1000000d);
    }

    public LatLonPoint getLatLogPoint() {
        return new LatLonPoint(lat / 1000000d, lng / 1000000d);
    }

    public void updataWalkTime() {
        // Elapsed milliseconds since startTime.
        walkTime = System.currentTimeMillis() - startTime;
    }

    public void updataWalkDistance(float value) {
        // Rounds half up for non-negative values: 2.5 adds 3 and 2.4 adds 2.
        walkDistance += (int) (value + 0.5);
    }

    public void addLocation(double latitude, double longitude) {
        // Points recorded before the walk starts are dropped.
        if (startTime == 0) {
            return;
        }
        lastAddTime = System.currentTimeMillis();
        // The cast truncates toward zero, so 39.9000007 becomes 39900000.
        lat = (long) (latitude * 1000000);
        lng = (long) (longitude * 1000000);
        if (traces == null) {
            traces = new ArrayList<>();
        }
        traces.add(new TrackLocationBean(latitude, longitude, lastAddTime));
    }

    public String getLocations() {
        StringBuilder temp = new StringBuilder();
        long lat = 0;
        long lng = 0;
        // With no traces, the list is first rebuilt from the existing locations string, which this
        // method then overwrites.
        for (TrackLocationBean item : traces != null ? traces : getTrackLocationList()) {
            lat = (long) (item.lat * 1000000);
            lng = (long) (item.lng * 1000000);
            if (!TextUtils.isEmpty(temp.toString())) {
                temp.append("|");
            }
            temp.append(lat).append(",").append(lng);
        }

        locations = temp.toString();
        return locations;
    }

    public List<TrackLocationBean> getTrackLocationList() {
        // An empty list is treated like a missing one and replaced by the points parsed from
        // locations.
        if (traces == null || traces.isEmpty()) {
            traces = new ArrayList<>();
            if (!TextUtils.isEmpty(locations)) {
                String[] localArray = locations.split("\\|");
                for (String item : localArray) {
                    String[] location = item.split(",");
                    // Entries with fewer than two parts or with non-numeric values are skipped,
                    // and rebuilt points get time 0.
                    if (location.length >= 2) {
                        try {
                            double aLong = Long.parseLong(location[0]);
                            double bLong = Long.parseLong(location[1]);
                            // For example, "39900000,116400000" becomes latitude 39.9 and
                            // longitude 116.4.
                            traces.add(new TrackLocationBean(aLong / 1E6, bLong / 1E6, 0));
                        } catch (NumberFormatException e) {
                            continue;
                        }
                    }
                }
            }
        }
        return traces;
    }
}
