package DorneRex;

/**
 * Receives the column descriptions and rows of a query result.
 */
public interface MetadataListener
{
    /** Whether the header lines at the top of the first page are skipped. */
    default boolean isHeaderSkipEnabled()
    {
        // Header lines are skipped unless a listener overrides this.
        return true;
    }

    /** Whether the rows are kept and given back instead of pushed one by one. */
    default boolean isCollecting()
    {
        // Unless overridden, rows are pushed to addRow one at a time.
        return false;
    }

    void addColumn(ConnectionProperties column) throws DatabaseException;

    void addRow(ConnectionProperties row) throws DatabaseException;
}
