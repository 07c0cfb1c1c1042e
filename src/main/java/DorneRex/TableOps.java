package DorneRex;

/**
 * Rules on the tables of a cache write.
 */
public class TableOps
{
    /** A key column: one the table's metadata marks as a key. */
    public static boolean isKeyColumn(ColumnInfo column, ColumnCapabilities capabilities)
    {
        return column.isKeyColumn();
    }
}
