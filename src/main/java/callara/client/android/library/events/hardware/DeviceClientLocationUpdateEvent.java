package callara.client.android.library.events.hardware;

import callara.client.android.library.location.ClientLatLng;

/**
 * The phone's own position changed while a tracker session runs.
 */
public class DeviceClientLocationUpdateEvent {
    public ClientLatLng clientLatLng;

    public DeviceClientLocationUpdateEvent(ClientLatLng clientLatLng) {
        this.clientLatLng = clientLatLng;
    }
}
