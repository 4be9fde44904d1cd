package callara.client.android.library.http.protocol;

/** The protocol of the party calls. */
public class PartyHttpProtocol extends HttpProtocol {

    @Override
    public String getPath() {
        return "party";
    }
}
