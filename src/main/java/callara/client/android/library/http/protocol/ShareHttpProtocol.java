package callara.client.android.library.http.protocol;

/** The protocol of the share calls. */
public class ShareHttpProtocol extends HttpProtocol {

    @Override
    public String getPath() {
        return "share";
    }
}
