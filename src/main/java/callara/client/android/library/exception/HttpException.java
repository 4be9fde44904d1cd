package callara.client.android.library.exception;

import callara.client.android.exception.ClientException;

/**
 * An error answered by the server (its code and message) or met on the way to it.
 */
public class HttpException extends ClientException {

    public HttpException(int code, String detail) {
        super(code, detail);
    }
}
