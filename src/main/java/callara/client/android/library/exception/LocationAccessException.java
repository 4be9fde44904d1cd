package callara.client.android.library.exception;

import callara.client.android.exception.ClientException;

/**
 * The app may not read the device position (permission refused).
 */
public class LocationAccessException extends ClientException {

    public LocationAccessException(String detail) {
        super(detail);
    }
}
