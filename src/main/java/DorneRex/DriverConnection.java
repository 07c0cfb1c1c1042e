package DorneRex;

/**
 * The live connection as the result readers see it.
 */
public interface DriverConnection extends PropertyProvider
{
    /** The same as getIntProperty. */
    int getInt(String name, int defaultValue) throws DatabaseException;

    /** The same as ConnectionWrapper.getPropertyOrDefault. */
    int getIntProperty(String name, int defaultValue) throws DatabaseException;
}
