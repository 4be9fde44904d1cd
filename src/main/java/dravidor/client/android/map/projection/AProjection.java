/*
 * Holds an AMap projection for AMap-side code to unwrap; the neutral interface itself declares no
 * methods.
 */
package dravidor.client.android.map.projection;

import com.amap.api.maps.Projection;

/**
 * The AMap projection.
 */
public class AProjection implements IProjection {

    private final Projection mProjection;

    public AProjection(Projection projection) {
        mProjection = projection;
    }

    public Projection getProjection() {
        return mProjection;
    }
}
