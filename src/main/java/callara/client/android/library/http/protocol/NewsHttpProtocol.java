package callara.client.android.library.http.protocol;

/** The protocol of the news calls. */
public class NewsHttpProtocol extends HttpProtocol {

    @Override
    public String getPath() {
        return "news";
    }
}
