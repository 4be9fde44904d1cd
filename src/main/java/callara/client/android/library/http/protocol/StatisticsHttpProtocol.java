package callara.client.android.library.http.protocol;

/** The protocol of the statistics events the app reports. */
public class StatisticsHttpProtocol extends HttpProtocol {

    @Override
    public String getPath() {
        return "statistics";
    }
}
