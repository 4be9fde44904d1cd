/*
 * Holds a fixed list of ten telephone country codes, each with a Chinese and an English name, and
 * picks the one matching the device's default locale. getCounrtyCodes hands out the shared list
 * directly. getCounrtyCodeInfoByLanguage goes through runCommandController and maps the locale's
 * country, not its language, to a list index, falling back to the first entry. Those indices must
 * stay in step with the list order.
 */
package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.CounrtyCodeInfoBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The countries' telephone codes the app knows, and the one that fits the device's language.
 */
public class CounrtyCodeController extends BaseControllers {

    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws UnsupportedOperationException
     * while set still writes through. The getCounrtyCodeInfoByLanguage lookup depends on this
     * order.
     */
    private static final List<CounrtyCodeInfoBean> COUNTRY_CODES = Arrays.asList(
            new CounrtyCodeInfoBean("+86", "中国", "China"),
            new CounrtyCodeInfoBean("+852", "中国香港", "Hong Kong, China"),
            new CounrtyCodeInfoBean("+853", "中国澳门", "Macao, China"),
            new CounrtyCodeInfoBean("+886", "中国台湾", "Taiwan, China"),
            new CounrtyCodeInfoBean("+1", "美国", "United States"),
            new CounrtyCodeInfoBean("+44", "英国", "United Kingdom"),
            new CounrtyCodeInfoBean("+81", "日本", "Japan"),
            new CounrtyCodeInfoBean("+82", "韩国", "South Korea"),
            new CounrtyCodeInfoBean("+65", "新加坡", "Singapore"),
            new CounrtyCodeInfoBean("+61", "澳大利亚", "Australia"));

    public static CounrtyCodeController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final CounrtyCodeController INSTANCE = new CounrtyCodeController();
    }

    private CounrtyCodeController() {
    }

    /**
     * Returns the shared list itself, so a set on it changes what every caller and the locale
     * lookup see.
     */
    public List<CounrtyCodeInfoBean> getCounrtyCodes() {
        return COUNTRY_CODES;
    }

    /** The code of the device's country: China's on a Chinese locale or an unknown country. */
    public Controller getCounrtyCodeInfoByLanguage(Account account, Listener<CounrtyCodeInfoBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<CounrtyCodeInfoBean>() {
            @Override
            public CounrtyCodeInfoBean run(Controller controller) throws ClientException {
                // The country part of the default locale decides the result, so a device set to
                // English in China still gets +86.
                String country = Locale.getDefault().getCountry();
                if ("US".equals(country)) {
                    // Each branch returns a fixed index into COUNTRY_CODES; for example "JP" picks
                    // index 6, which is +81. Inserting or reordering entries in the list would
                    // silently change these answers.
                    return COUNTRY_CODES.get(4);
                } else if ("GB".equals(country)) {
                    return COUNTRY_CODES.get(5);
                } else if ("HK".equals(country)) {
                    return COUNTRY_CODES.get(1);
                } else if ("MO".equals(country)) {
                    return COUNTRY_CODES.get(2);
                } else if ("TW".equals(country)) {
                    return COUNTRY_CODES.get(3);
                } else if ("JP".equals(country)) {
                    return COUNTRY_CODES.get(6);
                } else if ("KR".equals(country)) {
                    return COUNTRY_CODES.get(7);
                } else if ("SG".equals(country)) {
                    return COUNTRY_CODES.get(8);
                } else if ("AU".equals(country)) {
                    return COUNTRY_CODES.get(9);
                }
                // Any country not matched above, "CN" included, gets index 0, which is +86.
                return COUNTRY_CODES.get(0);
            }
        });
    }
}
