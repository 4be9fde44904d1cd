package dravidor.client.android.map.projection;

/**
 * Screen/map conversion of one map provider.
 */
public interface IProjection {
}
