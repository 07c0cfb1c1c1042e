/*
 * Walks a list of rows by a 0-based index, reading each value by the column's name. The connection
 * argument is not kept.
 */
package DorneRex;

import java.util.List;

/**
 * Rows built in memory, read in order as a result with the given columns.
 */
public class RoutineResult implements ColumnRequest
{
    private final List<ConnectionProperties> rows;
    private final ColumnMetadataWrapper[] columns;
    /**
     * Starts before the first row, so next must be called before any value is read.
     */
    private int index = -1;

    public RoutineResult(ConnectionConfig connection, List<ConnectionProperties> rows, ColumnMetadataWrapper[] columns)
    {
        this.rows = rows;
        this.columns = columns;
    }

    @Override
    public boolean next()
    {
        return ++index < rows.size();
    }

    @Override
    public Object getValue(int column, int sqlType) throws Exception
    {
        // Reading before the first next or after the last row throws from List.get.
        return rows.get(index).getProperty(columns[column].getColumnName());
    }

    @Override
    public ColumnInfo[] getColumns()
    {
        return columns;
    }
}
