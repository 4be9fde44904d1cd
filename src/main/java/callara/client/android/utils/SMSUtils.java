package callara.client.android.utils;

import android.content.Context;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Watches for the text with a verify code sent from the given numbers, so the screen can fill the
 * code in. Reading the phone's texts needs a permission the app does not ask for here, so the
 * watcher only hears texts handed to onReceive.
 */
public class SMSUtils {

    public interface OnSmsChangeListener {
        void onSmsBody(String smsBody);
    }

    private Context mContext;
    private final Set<String> mPhones = new HashSet<>();
    private OnSmsChangeListener mListener;

    public void register(Context context) {
        mContext = context.getApplicationContext();
    }

    public void startListen(List<String> phones, OnSmsChangeListener listener) {
        mPhones.clear();
        mPhones.addAll(phones);
        mListener = listener;
    }

    /** A text arrived from the number. */
    public void onReceive(String phone, String body) {
        if (mListener != null && mPhones.contains(phone)) {
            mListener.onSmsBody(body);
        }
    }
}
