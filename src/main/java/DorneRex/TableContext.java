package DorneRex;

/**
 * What a system table is built in: the connection, its catalog and log, and the schemas it lists.
 */
public interface TableContext
{
    ConnectionConfig getConnection();

    String getCatalogName();

    DriverLogger getLogger();

    /**
     * Listing the schemas may fail with any exception.
     */
    SchemaList getSchemas() throws Exception;
}
