package callara.client.android.library.bean;

/**
 * The answer to a verify-code request: the numbers the user may text the code from, comma
 * separated, where the code goes the other way; else empty.
 */
public class GetVerifyCodeBean {
    public String sendPhone;
}
