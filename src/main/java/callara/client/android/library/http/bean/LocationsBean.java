/*
 * Parses the route string into track points by splitting on '|' and ',', dividing each whole
 * number by one million, and dropping short or non-numeric points.
 */
package callara.client.android.library.http.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import callara.client.android.library.bean.TrackLocationBean;

/**
 * A day's route of a tracker: "lat,lng|lat,lng" in millionths of a degree.
 */
public class LocationsBean {

    public String locations;

    public List<TrackLocationBean> getTrackLocationList() {
        List<TrackLocationBean> list = new ArrayList<>();
        if (!TextUtils.isEmpty(locations)) {
            // split takes a regular expression, so the pipe is escaped; unescaped, it would split
            // between every character.
            for (String item : locations.split("\\|")) {
                String[] point = item.split(",");
                // Fields after the second are ignored.
                if (point.length >= 2) {
                    try {
                        // For example, "31230416,121473701" gives 31.230416 and 121.473701, with 0
                        // passed as the third argument.
                        list.add(new TrackLocationBean(Long.parseLong(point[0].trim()) / 1E6,
                                Long.parseLong(point[1].trim()) / 1E6, 0));
                    } catch (NumberFormatException e) {
                        // a malformed point is left out
                    }
                }
            }
        }
        // Null or empty input yields an empty list, never null.
        return list;
    }
}
