package DorneRex;

/**
 * What a script run is for: reading a table's data, or a catalog listing.
 */
public enum RequestType
{
    /**
     * The order of the constants fixes their ordinal() values.
     */
    CALL_TABLE_DATA,
    CALL_METADATA
}
