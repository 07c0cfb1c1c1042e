package DorneRex;

/**
 * Marker interface; the types that extend it add their members.
 */
public interface Lifecycle
{
}
