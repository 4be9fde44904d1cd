/*
 * Routes account calls under the "account" path, answers parsed by HttpProtocol.
 */
package callara.client.android.library.http.protocol;

public class AccountHttpProtocol extends HttpProtocol {

    @Override
    public String getPath() {
        return "account";
    }
}
