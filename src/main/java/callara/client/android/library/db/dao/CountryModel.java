package callara.client.android.library.db.dao;

import java.util.Locale;

/**
 * One row of the country table.
 */
public class CountryModel {

    private long countryID;
    private String name;
    private String nameEn;

    public CountryModel(long countryID, String name, String nameEn) {
        this.countryID = countryID;
        this.name = name;
        this.nameEn = nameEn;
    }

    public long getCountryID() {
        return countryID;
    }

    /**
     * The Chinese name on a Chinese locale, the English name otherwise; either falls back to the
     * other when it is empty.
     */
    public String getNameByLanguage() {
        boolean chinese = Locale.getDefault().getLanguage().startsWith("zh");
        String first = chinese ? name : nameEn;
        String second = chinese ? nameEn : name;
        return first == null || first.isEmpty() ? second : first;
    }
}
