package petstar.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The reverse lookup: the city (and its first district) nearest a point, read from the app's own
 * cities data, src/main/assets/regions.csv (or -Dpetstar.regions).
 */
public class Regions {

    /** One city of the cities data. */
    public static class City {
        public long id;
        public String name;
        public double lat;
        public double lng;
        public String district = "";
    }

    private final List<City> mCities = new ArrayList<>();

    public Regions() {
        Path csv = Paths.get(System.getProperty("petstar.regions", "src/main/assets/regions.csv"));
        try {
            for (String line : Files.readAllLines(csv, StandardCharsets.UTF_8)) {
                String[] f = line.split(",");
                if (line.startsWith("city,") && f.length >= 7) {
                    City city = new City();
                    city.id = Long.parseLong(f[1]);
                    city.name = f[4];
                    city.lat = Double.parseDouble(f[5]);
                    city.lng = Double.parseDouble(f[6]);
                    mCities.add(city);
                } else if (line.startsWith("district,") && f.length >= 4) {
                    for (City city : mCities) {
                        if (city.id == Long.parseLong(f[2]) && city.district.isEmpty()) {
                            city.district = f[3];
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cities data not readable: " + csv, e);
        }
    }

    /** Metres between two points (haversine). */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    /** The nearest city within 100 km, or null. */
    public City nearest(double lat, double lng) {
        City best = null;
        double bestDistance = 100000;
        for (City city : mCities) {
            double d = distance(lat, lng, city.lat, city.lng);
            if (d <= bestDistance) {
                best = city;
                bestDistance = d;
            }
        }
        return best;
    }
}
