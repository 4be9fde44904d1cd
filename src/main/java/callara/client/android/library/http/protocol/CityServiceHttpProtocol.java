/*
 * Routes city service calls under "cityservice", parsed by HttpProtocol.
 */
package callara.client.android.library.http.protocol;

public class CityServiceHttpProtocol extends HttpProtocol {

    @Override
    public String getPath() {
        return "cityservice";
    }
}
