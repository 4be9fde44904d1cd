package callara.client.android.library.http.bean;

import java.util.List;

/**
 * The user's pet trackers: which pet wears one, whether it is online and its fence radius (m).
 */
public class DeviceListBean {

    public List<Device> devices;

    public static class Device {
        public long petId;
        public int onlineStatus;
        public int fence;
    }
}
