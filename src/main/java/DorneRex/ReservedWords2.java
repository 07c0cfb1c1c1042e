package DorneRex;

/**
 * A dialect's filter of the columns a table shows.
 */
public interface ReservedWords2
{
    /**
     * An implementation sets which of the metadata's columns a table shows.
     */
    void filter(MetadataResult metadata) throws Exception;
}
