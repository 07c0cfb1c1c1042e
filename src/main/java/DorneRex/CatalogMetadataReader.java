/*
 * Answers the catalog listing with one row whose CatalogName is the connection's catalog.
 */
package DorneRex;

/**
 * The sys_catalogs operation: the connection's catalog (DataSource, else AwsDataCatalog).
 */
public class CatalogMetadataReader extends AbstractQueryReader implements RecordVisitor
{
    @Override
    public String getName()
    {
        return "SYSCATALOGS";
    }

    @Override
    public void process(Connection2 conn) throws ServiceException
    {
        // Initialization comes first, because the lookup below reads the inherited properties and
        // connectionWrapper.
        initialize(conn);
        ConnectionProperties row = conn.createProperties();
        row.setProperty("CatalogName", getCatalogName(null, properties, connectionWrapper, true));
        SysDataReader.push(conn, row);
    }
}
