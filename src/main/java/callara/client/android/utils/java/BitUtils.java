package callara.client.android.utils.java;

public class BitUtils {

    private BitUtils() {
    }

    /**
     * True when bit index (0 = lowest) of value is set.
     */
    public static boolean checkBitValue(byte value, int index) {
        return ((value >> index) & 1) == 1;
    }
}
