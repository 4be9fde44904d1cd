/*
 * Routes business calls under the "business" path, parsed by HttpProtocol.
 */
package callara.client.android.library.http.protocol;

public class BusinessHttpProtocol extends HttpProtocol {

    @Override
    public String getPath() {
        return "business";
    }
}
