/*
 * Holds one district row: its id, its parent city id and its name, set once in the constructor.
 * The city id has no getter.
 */
package callara.client.android.library.db.dao;

/**
 * One row of the district (county) table.
 */
public class DistrictModel {

    private long districtID;
    private long cityID;
    private String name;

    public DistrictModel(long districtID, long cityID, String name) {
        this.districtID = districtID;
        this.cityID = cityID;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long getDistrictID() {
        return districtID;
    }
}
