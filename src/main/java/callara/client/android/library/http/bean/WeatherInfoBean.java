package callara.client.android.library.http.bean;

/**
 * The walking weather of a place.
 */
public class WeatherInfoBean {

    /** Temperature text and the walk index (0-5 stars). */
    public static class Weather {
        public String temperature;
        public int walkIndex;
    }

    public Weather weather;
}
