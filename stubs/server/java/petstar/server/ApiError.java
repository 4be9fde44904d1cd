package petstar.server;

/** An error the server answers with its code and message. */
public class ApiError extends RuntimeException {

    public static final int NOT_SIGNED_IN = 401;
    public static final int NOT_FOUND = 404;
    public static final int BAD_REQUEST = 400;

    public final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }
}
