package callara.client.android.library.http.protocol;

/**
 * The users' calls: the user centre, spaces, follows, special care, blacklist, user lists, posts,
 * collections and the account appeal.
 */
public class UserHttpProtocol extends HttpProtocol {

    @Override
    public String getPath() {
        return "user";
    }
}
