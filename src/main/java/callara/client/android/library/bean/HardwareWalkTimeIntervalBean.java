package callara.client.android.library.bean;

/**
 * A tracker session the server opened: seconds between two positions.
 */
public class HardwareWalkTimeIntervalBean {
    public int interval;
}
