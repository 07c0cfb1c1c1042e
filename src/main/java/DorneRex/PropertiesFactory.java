package DorneRex;

/**
 * Makes the property bags that the code fills.
 */
public class PropertiesFactory
{
    /**
     * @return a new empty bag
     */
    public static ConnectionProperties create()
    {
        // Each call returns a new bag, so no two callers share one.
        return new ConnectionPropertyMap();
    }
}
