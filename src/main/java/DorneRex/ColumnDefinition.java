package DorneRex;

/**
 * What a cache write did: the table written and the number of rows copied into it.
 */
public class ColumnDefinition
{
    private final TableName table;
    private final int rows;

    public ColumnDefinition(TableName table, int rows)
    {
        // Both values are fixed once the object is built.
        this.table = table;
        this.rows = rows;
    }

    public TableName getTable()
    {
        return table;
    }

    public int getRows()
    {
        return rows;
    }
}
