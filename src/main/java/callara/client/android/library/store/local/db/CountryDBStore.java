/*
 * Builds and queries an SQLite database of countries, provinces, cities and districts. On the
 * first open, onCreate creates four tables and inserts every non-blank, non-# line of the
 * regions.csv asset. In each line the first field names the table and the second gives the row id.
 * The getters run parameterized queries through four row mappers. They return lists ordered by id,
 * or, through first, the first match or null.
 */
package callara.client.android.library.store.local.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import callara.client.android.library.db.dao.CityModel;
import callara.client.android.library.db.dao.CountryModel;
import callara.client.android.library.db.dao.DistrictModel;
import callara.client.android.library.db.dao.ProvinceModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The countries, provinces, cities and districts, in an SQLite database filled on its first
 * opening from the regions.csv the app ships in its assets.
 */
public class CountryDBStore extends SQLiteOpenHelper {

    public static final String REGIONS_ASSET = "regions.csv";
    private static final String DB_NAME = "country.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which leaves the existing tables
     * untouched.
     */
    private static final int DB_VERSION = 1;

    private final Context mContext;

    public CountryDBStore(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // Holds the application context, so a long-lived helper keeps no activity alive; onCreate
        // uses it to open the asset.
        mContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE country (id INTEGER PRIMARY KEY, name TEXT, name_en TEXT)");
        db.execSQL("CREATE TABLE province (id INTEGER PRIMARY KEY, country_id INTEGER, name TEXT)");
        db.execSQL("CREATE TABLE city (id INTEGER PRIMARY KEY, province_id INTEGER, country_id INTEGER, name TEXT, lat REAL, lng REAL)");
        db.execSQL("CREATE TABLE district (id INTEGER PRIMARY KEY, city_id INTEGER, name TEXT)");
        // SQLiteOpenHelper runs onCreate in a transaction, so the IllegalStateException thrown on
        // a read failure rolls the tables back and the next open tries again.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open(REGIONS_ASSET), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines and lines starting with # are skipped as comments.
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // A plain comma split with no quoting, so a name cannot contain a comma. A line
                // with too few fields throws ArrayIndexOutOfBoundsException. For example,
                // "city,101,11,1,Name,39.9,116.4" gives id 101, province 11, country 1 and lat/lng
                // 39.9/116.4.
                String[] f = line.split(",");
                ContentValues values = new ContentValues();
                // Every kind keeps its id in the second field; a non-numeric value throws
                // NumberFormatException and aborts the load.
                values.put("id", Long.parseLong(f[1]));
                switch (f[0]) {
                    case "country":
                        values.put("name", f[2]);
                        values.put("name_en", f[3]);
                        break;
                    case "province":
                        values.put("country_id", Long.parseLong(f[2]));
                        values.put("name", f[3]);
                        break;
                    case "city":
                        values.put("province_id", Long.parseLong(f[2]));
                        values.put("country_id", Long.parseLong(f[3]));
                        values.put("name", f[4]);
                        values.put("lat", Double.parseDouble(f[5]));
                        values.put("lng", Double.parseDouble(f[6]));
                        break;
                    // Any tag other than country, province or city is read with the district
                    // layout: city id, then name.
                    default:
                        values.put("city_id", Long.parseLong(f[2]));
                        values.put("name", f[3]);
                        break;
                }
                // The first field doubles as the table name. SQLiteDatabase.insert returns -1
                // instead of throwing when the table is unknown or the id is a duplicate, so such
                // a row is silently dropped.
                db.insert(f[0], null, values);
            }
        } catch (IOException e) {
            throw new IllegalStateException(REGIONS_ASSET, e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<CountryModel> getAllCountries() {
        return countries("SELECT id, name, name_en FROM country ORDER BY id");
    }

    public CountryModel getCountryByCountryId(long countryId) {
        // rawQuery binds only strings; the INTEGER column's affinity converts the bound id for the
        // comparison.
        return first(countries("SELECT id, name, name_en FROM country WHERE id = ?", String.valueOf(countryId)));
    }

    public CountryModel getCountryByName(String name) {
        // Matches either the native or the English name.
        return first(countries("SELECT id, name, name_en FROM country WHERE name = ? OR name_en = ?", name, name));
    }

    public List<ProvinceModel> getProvincesByCountryId(long countryId) {
        return provinces("SELECT id, country_id, name FROM province WHERE country_id = ? ORDER BY id", String.valueOf(countryId));
    }

    public ProvinceModel getProvinceByProvinceId(long provinceId) {
        return first(provinces("SELECT id, country_id, name FROM province WHERE id = ?", String.valueOf(provinceId)));
    }

    public ProvinceModel getProvinceByName(String name) {
        return first(provinces("SELECT id, country_id, name FROM province WHERE name = ?", name));
    }

    public List<CityModel> getCitiesByProvinceId(long provinceId) {
        return cities("SELECT id, province_id, country_id, name FROM city WHERE province_id = ? ORDER BY id", String.valueOf(provinceId));
    }

    public CityModel getCityByCityId(long cityId) {
        return first(cities("SELECT id, province_id, country_id, name FROM city WHERE id = ?", String.valueOf(cityId)));
    }

    public CityModel getCityByName(String name) {
        // With no ORDER BY, SQLite decides which of several same-named cities comes first.
        return first(cities("SELECT id, province_id, country_id, name FROM city WHERE name = ?", name));
    }

    public List<DistrictModel> getDistrictsByCityId(long cityId) {
        return districts("SELECT id, city_id, name FROM district WHERE city_id = ? ORDER BY id", String.valueOf(cityId));
    }

    public DistrictModel getDistrictByDistrictId(long districtId) {
        return first(districts("SELECT id, city_id, name FROM district WHERE id = ?", String.valueOf(districtId)));
    }

    private List<CountryModel> countries(String sql, String... args) {
        List<CountryModel> list = new ArrayList<>();
        // getReadableDatabase creates and fills the database on its first call. The cursor is
        // closed here, while the database stays open for later queries.
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                // The constructor's arguments follow the SELECT column order, so the two must
                // change together.
                list.add(new CountryModel(c.getLong(0), c.getString(1), c.getString(2)));
            }
        }
        return list;
    }

    private List<ProvinceModel> provinces(String sql, String... args) {
        List<ProvinceModel> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                list.add(new ProvinceModel(c.getLong(0), c.getLong(1), c.getString(2)));
            }
        }
        return list;
    }

    private List<CityModel> cities(String sql, String... args) {
        List<CityModel> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                // lat and lng are not selected, so a CityModel built here gets only the ids and
                // the name.
                list.add(new CityModel(c.getLong(0), c.getLong(1), c.getLong(2), c.getString(3)));
            }
        }
        return list;
    }

    private List<DistrictModel> districts(String sql, String... args) {
        List<DistrictModel> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                list.add(new DistrictModel(c.getLong(0), c.getLong(1), c.getString(2)));
            }
        }
        return list;
    }

    private static <T> T first(List<T> list) {
        // An empty result gives null, which is how each single-row getter reports no match.
        return list.isEmpty() ? null : list.get(0);
    }
}
