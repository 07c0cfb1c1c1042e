package DorneRex;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Answers the catalog calls from the metadata operations: tables from sys_tables, schemas from
 * sys_schemas. Athena has no procedures, indexes or keys, so those listings are empty.
 */
public class MetadataQueryHandler extends AbstractQueryHandler
{
    public MetadataQueryHandler(ConnectionConfig config, QueryHandler delegate)
    {
        super(config, delegate);
    }

    private Vector<ConnectionProperties> list(String script, String catalog, String schema, String table) throws Exception
    {
        Hashtable<String, String> inputs = new Hashtable<>();
        if (catalog != null)
            inputs.put("CatalogName", catalog);
        if (schema != null)
            inputs.put("SchemaName", schema);
        if (table != null)
            inputs.put("TableName", table);
        return ((ScriptConnection) executor().execute(new ResultRequest(null, null, null, -1, script, 0,
                RequestType.CALL_METADATA, inputs), null)).rows;
    }

    @Override
    public CatalogInfo[] getTables() throws Exception
    {
        Vector<ConnectionProperties> rows = list("sys_tables.rsd", null, null, null);
        CatalogInfo[] tables = new CatalogInfo[rows.size()];
        for (int i = 0; i < tables.length; i++)
            tables[i] = new CatalogInfo(rows.get(i));
        return tables;
    }

    @Override
    public ColumnInfo[] getSchemas(String catalog, String schema, String name, String types) throws Exception
    {
        Vector<ConnectionProperties> rows = list("sys_schemas.rsd", catalog, schema, null);
        ColumnInfo[] schemas = new ColumnInfo[rows.size()];
        for (int i = 0; i < schemas.length; i++)
            schemas[i] = new ColumnInfo(rows.get(i).getProperties(), java.sql.Types.VARCHAR);
        return schemas;
    }

    @Override
    public ProcedureInfo[] getProcedures(String catalog, String schema, String name, String[] types)
    {
        return new ProcedureInfo[0];
    }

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
