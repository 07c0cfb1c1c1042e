package DorneRex;

import java.util.Hashtable;

/**
 * The outermost handler: on init it checks the connection (sys_connect runs the connect
 * operation, which validates the settings and reaches Athena), then initialises the rest.
 */
public class ConnectionQueryHandler extends AbstractQueryHandler
{
    public ConnectionQueryHandler(ConnectionConfig config, QueryHandler delegate)
    {
        super(config, delegate);
    }

    @Override
    public void init() throws Exception
    {
        // Runs before super.init, so bad settings or credentials fail the connection before
        // anything else is set up.
        executor().execute(new ResultRequest(null, null, null, -1, "sys_connect.rsd", 0, RequestType.CALL_METADATA, new Hashtable()), null);
        super.init();
    }

    /** Releases the results the connection's query cache kept, then closes the rest. */
    @Override
    public void close() throws Exception
    {
        QueryCache cache = (QueryCache) CatalogUtil.get(config.getCache(), "QueryCache");
        // With no query cache there is nothing to release.
        if (cache != null)
            cache.clear();
        // The cached results are released before the rest closes.
        super.close();
    }
}
