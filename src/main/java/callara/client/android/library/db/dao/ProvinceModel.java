/*
 * Holds one province row: its id, its country id and its name, set once in the constructor. The
 * country id has no getter.
 */
package callara.client.android.library.db.dao;

/**
 * One row of the province table.
 */
public class ProvinceModel {

    private long provinceID;
    private long countryID;
    private String name;

    public ProvinceModel(long provinceID, long countryID, String name) {
        this.provinceID = provinceID;
        this.countryID = countryID;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long getProvinceID() {
        return provinceID;
    }
}
