package callara.client.android.library.http.bean;

import java.io.Serializable;
import java.util.List;

/**
 * App start configuration: the launch ad image URLs and where a tap on the ad leads.
 */
public class ConfigureBean implements Serializable {
    private static final long serialVersionUID = -6147335468232704107L;

    public List<String> ads;
    public String redirectUrl;
}
