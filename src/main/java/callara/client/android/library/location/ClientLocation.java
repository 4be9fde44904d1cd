/*
 * Adds region ids, region names and an address to a degree position. The fields stay unset until
 * the setters run: ids hold 0 and names null. The address is read back only through toString.
 */
package callara.client.android.library.location;

/** A position with the province, city and district it lies in, and its address. */
public class ClientLocation extends ClientLatLng {

    /**
     * Every field below is private, so Gson writes them by their m-prefixed names when the
     * location is stored as JSON.
     */
    private int mProvinceId;
    private int mCityId;
    private int mDistrictId;
    private String mProvinceName;
    private String mCityName;
    private String mAddress;

    public int getProvinceId() {
        return mProvinceId;
    }

    public void setProvinceId(int provinceId) {
        mProvinceId = provinceId;
    }

    public int getCityId() {
        return mCityId;
    }

    public void setCityId(int cityId) {
        mCityId = cityId;
    }

    public int getDistrictId() {
        return mDistrictId;
    }

    public void setDistrictId(int districtId) {
        mDistrictId = districtId;
    }

    public String getProvinceName() {
        return mProvinceName;
    }

    public void setProvinceName(String provinceName) {
        mProvinceName = provinceName;
    }

    public String getCityName() {
        return mCityName;
    }

    public void setCityName(String cityName) {
        mCityName = cityName;
    }

    /**
     * The address has no getter in this class; toString below is its reader.
     */
    public void setAddress(String address) {
        mAddress = address;
    }

    /** The address, as the server stores it with a post. */
    @Override
    public String toString() {
        // Never returns null, so callers can concatenate or send it directly.
        return mAddress == null ? "" : mAddress;
    }
}
