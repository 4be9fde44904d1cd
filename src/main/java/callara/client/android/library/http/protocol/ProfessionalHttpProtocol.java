package callara.client.android.library.http.protocol;

/**
 * The protocol of the professional calls: their path on the server.
 */
public class ProfessionalHttpProtocol extends HttpProtocol {

    @Override
    public String getPath() {
        return "professional";
    }
}
