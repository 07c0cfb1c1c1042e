package DorneRex;

import java.util.Vector;

/** A #TEMP table held in memory for the connection: its columns and rows. */
class TempTable
{
    private final String name;
    private final ColumnInfo[] columns;
    /**
     * Rows keep insertion order; addRow does not check a row's width against the columns.
     */
    private final Vector<Vector> rows = new Vector<>();

    TempTable(String name, ColumnInfo[] columns)
    {
        this.name = name;
        this.columns = columns;
    }

    public String getName()
    {
        return name;
    }

    public ColumnInfo[] getColumns()
    {
        return columns;
    }

    public int getColumnCount()
    {
        return columns.length;
    }

    /** The position of the column, in any case; -1 when the table has none of the name. */
    public int getColumnIndex(String column)
    {
        // The first match wins, so of two names differing only in case the later is never found.
        for (int i = 0; i < columns.length; i++)
            if (columns[i].getName().equalsIgnoreCase(column))
                return i;
        return -1;
    }

    public void addRow(Vector<Object> row)
    {
        rows.add(row);
    }

    public Vector<Vector> getRows()
    {
        // The live list, not a copy: changes made through it change the table.
        return rows;
    }
}
