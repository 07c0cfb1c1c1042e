package DorneRex;

/**
 * The live connection as the result readers see it.
 */
public interface DriverConnection extends ConnectionWrapper
{
    /** The same as getIntProperty. */
    int getInt(String name, int defaultValue) throws DatabaseException;

    /** The same as ConnectionWrapper.getPropertyOrDefault. */
    int getIntProperty(String name, int defaultValue) throws DatabaseException;

    /** The values the driver keeps for this connection. */
    ObjectCache getCache();

    /**
     * Where readers write their log lines, filtered by the connection's Verbosity.
     */
    DriverLogger getLogger();
}
