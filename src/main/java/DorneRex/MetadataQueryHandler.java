package DorneRex;

import java.util.Vector;

/**
 * Answers the catalog calls from the metadata operations: the tables of every schema from
 * sys_schemas and sys_tables, a table's columns from sys_tablecolumns (getSchemas, the four-string
 * call that gives ColumnInfo). Athena has no procedures, indexes or keys, so those listings are empty.
 */
public class MetadataQueryHandler extends AbstractQueryHandler
{
    public MetadataQueryHandler(ConnectionConfig config, QueryHandler delegate)
    {
        super(config, delegate);
    }

    private Vector<ConnectionProperties> list(String script, String catalog, String schema, String table) throws Exception
    {
        return executor().list(script, catalog, schema, table);
    }

    @Override
    public CatalogInfo[] getTables() throws Exception
    {
        ObjectList<CatalogInfo> tables = new ObjectList<>();
        for (SchemaInfo schema : config.getSchemas(null))
            for (ConnectionProperties row : list("sys_tables.rsd", schema.getCatalog(), schema.getSchema(), null))
                tables.add(new CatalogInfo(row));
        return tables.toArray(new CatalogInfo[0]);
    }

    /** The columns of the table; the column name is not a filter here. */
    @Override
    public ColumnInfo[] getSchemas(String catalog, String schema, String table, String column) throws Exception
    {
        return new ColumnMetadataBuilder(config, null).buildColumns(table, list("sys_tablecolumns.rsd", catalog, schema, table), false);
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
