package callara.client.android.library.bean;

import callara.client.android.library.account.Account;

import java.io.Serializable;
import java.util.Locale;

/**
 * A country with its telephone code; countryCode keeps the leading "+" (e.g. "+86").
 */
public class CounrtyCodeInfoBean implements Serializable {
    private static final long serialVersionUID = -4409961290612338095L;

    public String countryCode;
    public String name;
    public String nameEn;

    public CounrtyCodeInfoBean(String countryCode, String name, String nameEn) {
        this.countryCode = countryCode;
        this.name = name;
        this.nameEn = nameEn;
    }

    /** The code without its "+", as the server takes it. */
    public String getCountryCode() {
        return countryCode == null ? "" : countryCode.replace("+", "");
    }

    /** The Chinese name on a Chinese locale, the English name otherwise. */
    public String getNameByLanguage(Account account) {
        return Locale.getDefault().getLanguage().startsWith("zh") ? name : nameEn;
    }
}
