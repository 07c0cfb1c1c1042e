package DorneRex;

/**
 * Columns given to a ReservedWords2 filter, and the columns it keeps.
 */
public class MetadataResult
{
    public ColumnInfo[] columns;
    public ColumnInfo[] filteredColumns;

    public MetadataResult(ColumnInfo[] columns)
    {
        this.columns = columns;
        // Until a filter narrows it, filteredColumns is the same array as columns, not a copy.
        this.filteredColumns = columns;
    }
}
