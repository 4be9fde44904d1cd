package callara.client.android.exception;

/**
 * An error that a controller hands to its listener: a server error with its code, or a local
 * failure with a message for the user.
 */
public class ClientException extends RuntimeException {

    private int mCode;
    private Throwable mException;

    public ClientException() {
        super();
    }

    public ClientException(String detail) {
        super(detail);
    }

    /** A local failure caused by throwable, which getException() also gives. */
    public ClientException(Throwable throwable) {
        super(throwable);
        mException = throwable;
    }

    public ClientException(int code, String detail) {
        super(detail);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    public String getDetail() {
        return getMessage();
    }

    public Throwable getException() {
        return mException;
    }

    public void setException(Throwable exception) {
        mException = exception;
    }
}
