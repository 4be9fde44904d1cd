/*
 * Routes hardware calls under "hardware"; answers parse through HttpProtocol.parseAnswer.
 */
package callara.client.android.library.http.protocol;

/**
 * The hardware calls.
 */
public class HardwareHttpProtocol extends HttpProtocol {

    @Override
    public String getPath() {
        return "hardware";
    }
}
