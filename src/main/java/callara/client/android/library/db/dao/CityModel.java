/*
 * Holds one city row: its id, the ids of the province and country it belongs to, and its name. All
 * are set once in the constructor and only read afterwards through getters.
 */
package callara.client.android.library.db.dao;

/**
 * One row of the city table.
 */
public class CityModel {

    private long cityID;
    private long provinceID;
    private long countryID;
    private String name;

    public CityModel(long cityID, long provinceID, long countryID, String name) {
        this.cityID = cityID;
        this.provinceID = provinceID;
        this.countryID = countryID;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long getCityID() {
        return cityID;
    }

    public long getProvinceID() {
        return provinceID;
    }

    public long getCountryID() {
        return countryID;
    }
}
