/*
 * Routes upload calls under "upload"; answers parse through HttpProtocol.parseAnswer.
 */
package callara.client.android.library.http.protocol;

public class UploadHttpProtocol extends HttpProtocol {

    @Override
    public String getPath() {
        return "upload";
    }
}
