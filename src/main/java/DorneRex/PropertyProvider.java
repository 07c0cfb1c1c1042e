package DorneRex;

/**
 * Read-only driver properties.
 */
public interface PropertyProvider
{
    /** The property's value; "" when it is not set. */
    String getProperty(String name) throws DatabaseException;

    /**
     * defaultValue is returned when the property is not set.
     */
    boolean getBoolean(String name, boolean defaultValue) throws DatabaseException;
}
