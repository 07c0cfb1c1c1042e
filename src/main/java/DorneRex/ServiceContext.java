package DorneRex;

import java.sql.Types;
import java.util.Hashtable;

/**
 * The connection as the engine's in-memory steps see it: its settings and locale, its #TEMP
 * tables, and the handler chain its queries run through.
 */
class ServiceContext
{
    final ConnectionConfig config;
    private final QueryHandler handler;
    /**
     * Keys are lower-cased, so names that differ only in case share a table.
     */
    private final Hashtable<String, TempTable> tables = new Hashtable<>();

    ServiceContext(ConnectionConfig config, QueryHandler handler)
    {
        this.config = config;
        this.handler = handler;
    }

    public SessionBase getSessionContext()
    {
        // A new session is made on each call, so each format reads the current locale.
        return new DriverSession(config);
    }

    public ConverterBuilder getNumberFormat()
    {
        return new ConverterBuilder(Types.DECIMAL, getSessionContext().getLocale());
    }

    public ConverterBuilder getDateFormat()
    {
        return new ConverterBuilder(Types.DATE, getSessionContext().getLocale());
    }

    public ConverterBuilder getTimeFormat()
    {
        return new ConverterBuilder(Types.TIME, getSessionContext().getLocale());
    }

    public ConnectionSettings getSettings()
    {
        return config;
    }

    /** The table's columns, as the handler chain lists them. */
    public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception
    {
        return handler.getSchemas(catalog, schema, table, null);
    }

    public ColumnRequest execute(RequestContext request, ParameterList parameters, int maxItems) throws Exception
    {
        return handler.execute(request, parameters, maxItems);
    }

    /** Runs the execution with the parameters through the handler chain. */
    public ColumnRequest execute(StatementExecution execution, ParameterList parameters) throws Exception
    {
        StatementBuilder builder = new QuerySession(this, execution.getStatement()).getBuilder(true);
        return builder.execute(builder.createRequest(execution), parameters, -1);
    }

    /** The #TEMP table of the name, in any case; null when there is none. */
    public TempTable getTable(String name)
    {
        // A null name throws here.
        return tables.get(name.toLowerCase());
    }

    public TempTable createTable(String name, ColumnInfo[] columns)
    {
        TempTable table = new TempTable(name, columns);
        // A table of the same name, in any case, is replaced.
        tables.put(name.toLowerCase(), table);
        return table;
    }

    /**
     * Keeps up to maxResults of the rows (all when 0 or less) in the #TEMP table of the name, made
     * with the rows' columns when missing, and returns what the table then holds.
     */
    public ColumnRequest submit(ColumnRequest rows, String tableName, int maxResults) throws Exception
    {
        // An existing table keeps its own columns. Only that many values are read from each row,
        // all as VARCHAR.
        TempTable table = getTable(tableName) != null ? getTable(tableName) : createTable(tableName, rows.getColumns());
        int count = 0;
        // The limit is checked before next(), so no row past it is consumed. With maxResults 2,
        // next() runs twice.
        while ((maxResults <= 0 || count < maxResults) && rows.next())
        {
            java.util.Vector<Object> row = new java.util.Vector<>();
            for (int i = 0; i < table.getColumnCount(); i++)
                row.add(rows.getValue(i, Types.VARCHAR));
            table.addRow(row);
            count++;
        }
        rows.close();
        // The result holds the whole table, including rows kept by earlier calls.
        return new QueryPlan(new QuerySession(this, null), null).plan(table.getColumns(), table.getRows()).build();
    }
}
