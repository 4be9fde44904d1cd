package callara.client.android.library.exception;

import callara.client.android.exception.ClientException;

/**
 * The device has no location provider at all.
 */
public class NoSupportLocationException extends ClientException {

    public NoSupportLocationException(String detail) {
        super(detail);
    }
}
