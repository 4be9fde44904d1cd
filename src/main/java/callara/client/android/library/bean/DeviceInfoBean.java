package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * The tracker bound to a pet. onlineStatus 1 means online.
 */
public class DeviceInfoBean implements Serializable {
    private static final long serialVersionUID = 6602390148838262147L;

    public int onlineStatus;
}
