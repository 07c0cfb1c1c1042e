package DorneRex;

/**
 * The connection's StateStore, as DriverConnection.getCache gives it.
 */
public interface ObjectCache extends ResultCache
{
}
