package callara.client.android.library.events.hardware;

import callara.client.android.library.socket.bean.ReceiveHardwareOnlineStatusResponseBody;

/**
 * A pet tracker went online or offline (posted on the message bus).
 */
public class DeviceOnlineStatusEvent {
    public ReceiveHardwareOnlineStatusResponseBody receiveHardwareOnlineStatusResponseBody;

    public DeviceOnlineStatusEvent(ReceiveHardwareOnlineStatusResponseBody body) {
        receiveHardwareOnlineStatusResponseBody = body;
    }
}
