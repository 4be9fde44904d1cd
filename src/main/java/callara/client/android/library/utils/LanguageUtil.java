package callara.client.android.library.utils;

import callara.client.android.petstar.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Large counts written short: from 10 000 on in units of ten thousand ("1.2w").
 */
public class LanguageUtil {

    private static final long TEN_THOUSAND = 10000L;
    private static final long HUNDRED_MILLION = 100000000L;

    private LanguageUtil() {
    }

    /** Follow, fan, like and charm counts: one decimal place from 10 000 on. */
    public static String getUnitString(long count) {
        return unit(count, 1, false);
    }

    /** Diamonds, coins, coupons and gifts: two decimal places from 10 000 on. */
    public static String getUnitString2(long count) {
        return unit(count, 2, false);
    }

    /** Video play counts: one decimal place, in ten thousands and in hundred millions. */
    public static String getNewsUnitString(long count) {
        return unit(count, 1, true);
    }

    private static String unit(long count, int scale, boolean hundredMillions) {
        if (hundredMillions && count >= HUNDRED_MILLION) {
            return PetStringUtil.getString(R.string.lib_unit_hundred_million, shorten(count, HUNDRED_MILLION, scale));
        }
        if (count >= TEN_THOUSAND) {
            return PetStringUtil.getString(R.string.lib_unit_ten_thousand, shorten(count, TEN_THOUSAND, scale));
        }
        return String.valueOf(count);
    }

    private static String shorten(long count, long unit, int scale) {
        return BigDecimal.valueOf(count).divide(BigDecimal.valueOf(unit), scale, RoundingMode.DOWN)
                .stripTrailingZeros().toPlainString();
    }
}
