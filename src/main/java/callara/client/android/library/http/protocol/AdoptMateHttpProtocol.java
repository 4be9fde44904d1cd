package callara.client.android.library.http.protocol;

/**
 * The protocol of the adoptmate calls: their path on the server.
 */
public class AdoptMateHttpProtocol extends HttpProtocol {

    @Override
    public String getPath() {
        return "adoptmate";
    }
}
