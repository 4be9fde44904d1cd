package callara.client.android.library.http.protocol;

/**
 * The protocol of the pay calls: their path on the server.
 */
public class PayHttpProtocol extends HttpProtocol {

    @Override
    public String getPath() {
        return "pay";
    }
}
