/*
 * Routes moments calls under "moments"; answers parse through HttpProtocol.parseAnswer.
 */
package callara.client.android.library.http.protocol;

public class MomentsHttpProtocol extends HttpProtocol {

    @Override
    public String getPath() {
        return "moments";
    }
}
