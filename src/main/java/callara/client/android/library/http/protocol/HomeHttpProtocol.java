/*
 * Routes home calls under "home"; answers parse through HttpProtocol.parseAnswer.
 */
package callara.client.android.library.http.protocol;

/**
 * The home calls.
 */
public class HomeHttpProtocol extends HttpProtocol {

    @Override
    public String getPath() {
        return "home";
    }
}
