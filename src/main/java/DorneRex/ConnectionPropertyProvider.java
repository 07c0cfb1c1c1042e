package DorneRex;

/**
 * Supplies a table of connection property metadata: one flat array, 19 entries per property.
 */
public interface ConnectionPropertyProvider
{
    /**
     * The length is a multiple of 19; property k starts at index 19 * k.
     */
    String[] getProperties();
}
