package DorneRex;

/**
 * Marker interface adding nothing to BaseMarker.
 */
public interface Marker extends BaseMarker {
}
