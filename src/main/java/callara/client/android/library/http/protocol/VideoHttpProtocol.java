/*
 * Routes video calls under "video"; answers parse through HttpProtocol.parseAnswer.
 */
package callara.client.android.library.http.protocol;

public class VideoHttpProtocol extends HttpProtocol {

    @Override
    public String getPath() {
        return "video";
    }
}
