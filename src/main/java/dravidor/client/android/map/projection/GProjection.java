/*
 * Holds a Google maps projection for Google-side code to unwrap; the neutral interface itself
 * declares no methods.
 */
package dravidor.client.android.map.projection;

import com.google.android.gms.maps.Projection;

/**
 * The Google maps projection.
 */
public class GProjection implements IProjection {

    private final Projection mProjection;

    public GProjection(Projection projection) {
        mProjection = projection;
    }

    public Projection getProjection() {
        return mProjection;
    }
}
