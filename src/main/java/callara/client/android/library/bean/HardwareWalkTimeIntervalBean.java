package callara.client.android.library.bean;

/**
 * A tracker session the server opened: seconds between two positions, and the message socket
 * (host:port) its pushes come over.
 */
public class HardwareWalkTimeIntervalBean {
    public int interval;
    public String socket;
}
