/*
 * Serializable place record whose coordinates arrive as integers scaled by one million.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class BusinessBean implements Serializable {
    private static final long serialVersionUID = -3531225201242853819L;

    public long id;
    public String name;
    public String address;
    public String businessCircle;
    public String icon;
    public long lat;
    public long lng;
    public String categoryDesc;
    public int businessFlag;
    /**
     * Starts at -1 unless a value is assigned.
     */
    public int distance = -1;

    /**
     * Divides in float precision: 31230416 becomes about 31.230416, but float keeps only about
     * seven significant digits before widening to double.
     */
    public double getLat() {
        return (float) lat / 1000000f;
    }

    public double getLng() {
        return (float) lng / 1000000f;
    }
}
