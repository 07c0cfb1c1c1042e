package DorneRex;

/**
 * The connection's settings, readable by name and writable for what the driver keeps.
 */
public interface ConnectionSettings extends PropertyProvider
{
    /** The same as getProperty. */
    String getValue(String name) throws DatabaseException;

    void setValue(String name, String value) throws DatabaseException;
}
