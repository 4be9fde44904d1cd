package callara.client.android.library.http.bean;

/**
 * The server's reverse lookup of a point: its city, district and full address.
 */
public class RegeocodeBean {
    public String city;
    public String district;
    public String formatAddress;
}
