/*
 * Routes walk calls under "walk"; answers parse through HttpProtocol.parseAnswer.
 */
package callara.client.android.library.http.protocol;

/**
 * The walk calls.
 */
public class WalkHttpProtocol extends HttpProtocol {

    @Override
    public String getPath() {
        return "walk";
    }
}
