package DorneRex;

import java.util.Vector;

/** An in-memory result of the session: columns and the rows given for them. */
class QueryPlan
{
    private final QuerySession session;
    private final AbstractTableItem table;

    QueryPlan(QuerySession session, AbstractTableItem table)
    {
        this.session = session;
        this.table = table;
    }

    /** The rows (values by column position) as a result that reads them by column name. */
    public ResultBuilder plan(ColumnInfo[] columns, Vector<Vector> rows)
    {
        Vector<ConnectionPropertyMap> records = new Vector<>();
        for (Vector row : rows)
        {
            ConnectionPropertyMap record = new ConnectionPropertyMap();
            for (int i = 0; i < columns.length; i++)
                record.setProperty(columns[i].getColumnName(), row.get(i) == null ? null : row.get(i).toString());
            records.add(record);
        }
        // Every row becomes one record keyed by column name.
        ResultSource source = new ResultSource(session.context.config, table, records);
        source.setMetadata(new ResultMetadata(new ObjectList<SelectItem>(), columns));
        return new ResultBuilder(session.context.config, source);
    }
}
