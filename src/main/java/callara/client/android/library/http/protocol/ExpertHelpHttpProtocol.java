package callara.client.android.library.http.protocol;

/**
 * The protocol of the experthelp calls: their path on the server.
 */
public class ExpertHelpHttpProtocol extends HttpProtocol {

    @Override
    public String getPath() {
        return "experthelp";
    }
}
