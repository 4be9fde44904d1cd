package callara.client.android.library.http.bean;

import java.io.Serializable;

/**
 * Answer of a shop detail request.
 */
public class CityBusinessInfoBean implements Serializable {
    private static final long serialVersionUID = -8543271032995012840L;
}
