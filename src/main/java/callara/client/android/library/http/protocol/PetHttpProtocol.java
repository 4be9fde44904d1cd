package callara.client.android.library.http.protocol;

/** The protocol of the pet calls: a pet's detail, records, record events, food and reminders. */
public class PetHttpProtocol extends HttpProtocol {

    @Override
    public String getPath() {
        return "pet";
    }
}
