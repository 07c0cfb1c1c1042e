package DorneRex;

/**
 * The connection's settings, readable by name and writable for what the driver keeps, and the
 * number settings that literals bound into #TEMP tables are read with (null for the locale's).
 */
public abstract class ConnectionSettings implements PropertyProvider
{
    /**
     * Null takes the locale's setting, so unset fields follow the machine the driver runs on.
     */
    public String numberFormat;
    public String decimalSeparator;
    public String groupingSeparator;

    /** The same as getProperty. */
    public abstract String getValue(String name) throws DatabaseException;

    public abstract void setValue(String name, String value) throws DatabaseException;
}
