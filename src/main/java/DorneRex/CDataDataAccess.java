package DorneRex;

/**
 * Data access over a named driver's connection: it opens the connection on the CacheConnection
 * URL and serves the dialect's metadata readers.
 */
public class CDataDataAccess
{
    private final ConnectionConfig config;
    private final String databaseName;
    private final Connection3 connection;
    JdbcDialectBase dialect;

    public CDataDataAccess(ConnectionConfig config, String databaseName, Connection3 connection)
    {
        this.config = config;
        this.databaseName = databaseName;
        this.connection = connection;
    }

    /** The connection, opened on the CacheConnection URL when it is not open. */
    public Connection3 getConnection() throws Exception
    {
        // Opens only on first use; later calls reuse the open connection.
        if (!connection.isOpen())
            connection.open(config.getProperty("CacheConnection"));
        return connection;
    }

    public MetaDataFactory getMetaDataFactory()
    {
        // A new factory on each call, over the dialect field as it stands then.
        return new MetaDataFactory(dialect, true, true);
    }
}
