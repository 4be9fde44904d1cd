package petstar.server;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the SMS service, which is not rebuilt: it issues a six-digit code for a phone and
 * a purpose, keeps it and prints it to the server's log instead of texting it.
 */
public class Sms {

    private final Map<String, String> mCodes = new HashMap<>();
    private final Random mRandom = new Random();

    public synchronized String issue(String countryCode, String phone, int type) {
        // the account appeal (type 9) takes a four-digit code, every other purpose six digits
        String code = type == 9 ? String.format("%04d", mRandom.nextInt(10000)) : String.format("%06d", mRandom.nextInt(1000000));
        mCodes.put(key(countryCode, phone, type), code);
        System.out.println("[sms] code for +" + countryCode + " " + phone + " (type " + type + "): " + code);
        return code;
    }

    /** Whether the code is the one last issued; a right code is used up. */
    public synchronized boolean check(String countryCode, String phone, int type, String code) {
        String key = key(countryCode, phone, type);
        if (code != null && code.equals(mCodes.get(key))) {
            mCodes.remove(key);
            return true;
        }
        return false;
    }

    /** The code last issued and not yet used, as the user would read it from the text. */
    public synchronized String lastCode(String countryCode, String phone, int type) {
        return mCodes.get(key(countryCode, phone, type));
    }

    private static String key(String countryCode, String phone, int type) {
        return (countryCode == null ? "" : countryCode.replace("+", "")) + "/" + phone + "/" + type;
    }
}
