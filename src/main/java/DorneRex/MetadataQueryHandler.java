/*
 * Answers catalog calls and EXEC of the driver's own procedures, and hands any other statement to
 * the delegate through super.execute. Table and column listings come from catalog scripts run
 * through executor(). Procedure listings are read row by row from a RoutinesTable built over an
 * inline TableContext whose schemas each carry a ProcedureScripts. The index, primary key and
 * foreign key listings are always empty arrays.
 */
package DorneRex;

import java.sql.Types;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Answers the catalog calls from the metadata operations: the tables of every schema from
 * sys_schemas and sys_tables, a table's columns from sys_tablecolumns (getSchemas, the four-string
 * call that gives ColumnInfo), and the driver's procedures (ProcedureScripts) through RoutinesTable,
 * whose EXEC runs the procedure's script. Athena has no indexes or keys, so those listings are empty.
 */
public class MetadataQueryHandler extends AbstractQueryHandler
{
    public MetadataQueryHandler(ConnectionConfig config, QueryHandler delegate)
    {
        super(config, delegate);
    }

    /**
     * Shared by getTables and getSchemas: runs the named catalog script through executor(), with
     * the catalog, schema and table passed on as its filters.
     */
    private Vector<ConnectionProperties> list(String script, String catalog, String schema, String table) throws Exception
    {
        return executor().list(script, catalog, schema, table);
    }

    @Override
    public CatalogInfo[] getTables() throws Exception
    {
        ObjectList<CatalogInfo> tables = new ObjectList<>();
        // sys_tables.rsd runs once per schema that config.getSchemas(null) gives, so two schemas
        // mean two script runs whose rows are joined in schema order.
        for (SchemaInfo schema : config.getSchemas(null))
            for (ConnectionProperties row : list("sys_tables.rsd", schema.getCatalog(), schema.getSchema(), null))
                tables.add(new CatalogInfo(row));
        return tables.toArray(new CatalogInfo[0]);
    }

    /** The columns of the table; the column name is not a filter here. */
    @Override
    public ColumnInfo[] getSchemas(String catalog, String schema, String table, String column) throws Exception
    {
        // sys_tablecolumns.rsd is filtered by catalog, schema and table, and its rows become
        // ColumnInfo through ColumnMetadataBuilder.
        return new ColumnMetadataBuilder(config, null).buildColumns(table, list("sys_tablecolumns.rsd", catalog, schema, table), false);
    }

    /** EXEC of one of the driver's procedures runs its script with the named parameters as inputs. */
    @Override
    public ColumnRequest execute(RequestContext context, ParameterList parameters, int maxItems) throws Exception
    {
        SqlStatement statement = context.getExecution().getStatement();
        // Only an EXECUTE whose target name ProcedureScripts.find maps to a script is handled
        // here; another statement type, or an unknown procedure, goes to super.execute.
        String script = statement.getType() == QueryType.EXECUTE ? ProcedureScripts.find(statement.getTableItem().getName()) : null;
        if (script == null)
            return super.execute(context, parameters, maxItems);
        Hashtable<String, String> inputs = new Hashtable<>();
        // A parameter without a name is skipped; each named one becomes an input holding its
        // expression value's text.
        for (SelectItem parameter : statement.getTableItem().getColumns())
            if (parameter.getName() != null)
                inputs.put(parameter.getName(), parameter.getExpression().getValue().getString(null));
        // The script runs as a CALL_METADATA request, and the cast to ScriptConnection gives
        // access to the rows it collected.
        Vector<ConnectionProperties> rows = ((ScriptConnection) executor().execute(new ResultRequest(context, context.getExecution(),
                parameters, maxItems, script, 0, RequestType.CALL_METADATA, inputs), null)).rows;
        ObjectList<ColumnInfo> columns = new ObjectList<>();
        // The result's columns are the first row's property names, all VARCHAR; with no rows the
        // result has no columns.
        for (String column : rows.isEmpty() ? new String[0] : rows.get(0).getPropertyNames())
            columns.add(new ColumnInfo(Map.of("ColumnName", column), Types.VARCHAR));
        ResultSource source = new ResultSource(config, null, rows);
        source.setMetadata(new ResultMetadata(new ObjectList<SelectItem>(), columns.toArray(new ColumnInfo[0])));
        return new ResultBuilder(config, source).build();
    }

    /** The driver's procedures in each schema of the catalog, one row per procedure as RoutinesTable builds it. */
    @Override
    public ProcedureInfo[] getProcedures(String catalog, String schema, String name, String[] types) throws Exception
    {
        // Each routine column is described as VARCHAR in a table named ROUTINES, at its position
        // in ROUTINE_COLUMNS.
        ColumnMetadataWrapper[] columns = new ColumnMetadataWrapper[ROUTINE_COLUMNS.length];
        for (int i = 0; i < columns.length; i++)
            columns[i] = ColumnMetadataWrapper.create(i, "ROUTINES", "ROUTINES", ROUTINE_COLUMNS[i], ROUTINE_COLUMNS[i],
                    new ColumnInfo(Map.of("ColumnName", ROUTINE_COLUMNS[i]), Types.VARCHAR));
        ColumnRequest routines = new RoutinesTable(new TableContext()
        {
            @Override
            public ConnectionConfig getConnection()
            {
                return config;
            }

            @Override
            public String getCatalogName()
            {
                return catalog;
            }

            @Override
            public DriverLogger getLogger()
            {
                return config.getLogger();
            }

            @Override
            public SchemaList getSchemas() throws Exception
            {
                ObjectList<SchemaEntry> entries = new ObjectList<>();
                // Each schema of the requested catalog is paired with a new ProcedureScripts.
                for (SchemaInfo s : config.getSchemas(catalog))
                    entries.add(new SchemaEntry(s.getSchema(), new ProcedureScripts()));
                return new SchemaList(entries.toArray(new SchemaEntry[0]));
            }
        }, columns).buildRequest();
        ObjectList<ProcedureInfo> procedures = new ObjectList<>();
        // Each routines row is copied column by column, read as VARCHAR, into a new property set
        // that is wrapped in a ProcedureInfo.
        while (routines.next())
        {
            ConnectionProperties row = PropertiesFactory.create();
            for (int i = 0; i < columns.length; i++)
                row.setProperty(ROUTINE_COLUMNS[i], (String) routines.getValue(i, Types.VARCHAR));
            procedures.add(new ProcedureInfo(row));
        }
        return procedures.toArray(new ProcedureInfo[0]);
    }

    /**
     * The position of a name here is both the column index given to RoutinesTable and the index
     * read back with getValue.
     */
    private static final String[] ROUTINE_COLUMNS = { "ROUTINE_CATALOG", "ROUTINE_SCHEMA", "ROUTINE_NAME", "ROUTINE_TYPE",
            "ROUTINE_COMMENT", "ROUTINE_DEFINITION", "SPECIFIC_NAME" };

    @Override
    public IndexInfo[] getIndexes(String catalog, String schema, String table)
    {
        return new IndexInfo[0];
    }

    @Override
    public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table, int flags)
    {
        return new PrimaryKeyInfo[0];
    }

    @Override
    public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table)
    {
        return new ForeignKeyInfo[0];
    }
}
