package DorneRex;

import java.util.Map;

/**
 * The sys_schemas operation: one row per Athena database of the catalog (CatalogName input, else
 * the connection's, else AwsDataCatalog), with its description.
 */
public class SchemaMetadataReader extends AbstractQueryReader implements RecordVisitor
{
    @Override
    public String getName()
    {
        return "SYSSCHEMAS";
    }

    @Override
    public void process(Connection2 conn) throws ServiceException
    {
        initialize(conn);
        // The catalog falls back from the CatalogName input to the connection's, then to
        // AwsDataCatalog.
        String catalog = getCatalogName(null, properties, connectionWrapper, true);
        // Each map entry gives one row: the key is the schema name and the value its description.
        for (Map.Entry<String, String> e : new QueryClient(conn, properties).getSchemaMetadata(catalog).entrySet())
        {
            ConnectionProperties row = conn.createProperties();
            row.setProperty("CatalogName", catalog);
            row.setProperty("SchemaName", e.getKey());
            row.setProperty("Description", e.getValue());
            // Every row carries the resolved catalog, even when the input left it out.
            SysDataReader.push(conn, row);
        }
    }
}
