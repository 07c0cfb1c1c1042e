/*
 * Forms the links of a handler chain over one connection: each subclass takes a ConnectionConfig
 * and the next QueryHandler, and every interface method here passes its arguments unchanged to
 * that next handler. A subclass overrides only the calls it handles, and an override stops the
 * forwarding for that call unless it calls delegate itself. The last link, built with a null
 * delegate, ends the chain with the fixed answers below.
 */
package DorneRex;

/**
 * Base of the handlers: each call goes to the next handler, and a handler overrides what it takes.
 * Without a next handler a call answers nothing (null, an empty listing, or no action).
 */
public abstract class AbstractQueryHandler implements QueryHandler
{
    /**
     * Passed to each ScriptRunner that executor() makes.
     */
    protected final ConnectionConfig config;
    /**
     * The next link; null marks the end of the chain, where each method falls back to its fixed
     * answer.
     */
    protected final QueryHandler delegate;

    protected AbstractQueryHandler(ConnectionConfig config, QueryHandler delegate)
    {
        this.config = config;
        this.delegate = delegate;
    }

    /** Runs the operation scripts for this connection. */
    protected ScriptRunner executor()
    {
        // A new runner is made on each call, so no runner state carries over between operations.
        return new ScriptRunner(config);
    }

    @Override
    public ColumnRequest execute(RequestContext context, ParameterList parameters, int maxItems) throws Exception
    {
        // With no next handler there is no result object, so callers get null and must check for
        // it.
        return delegate != null ? delegate.execute(context, parameters, maxItems) : null;
    }

    @Override
    public boolean isReady() throws Exception
    {
        // The end of the chain reports ready, so a chain with no link that checks readiness counts
        // as ready.
        return delegate != null ? delegate.isReady() : true;
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws Exception
    {
        // The transaction and lifecycle calls from here on do nothing at the end of the chain; an
        // exception thrown further down passes straight up to the caller.
        if (delegate != null)
            delegate.setAutoCommit(autoCommit);
    }

    @Override
    public void reset() throws Exception
    {
        if (delegate != null)
            delegate.reset();
    }

    @Override
    public void flush() throws Exception
    {
        if (delegate != null)
            delegate.flush();
    }

    @Override
    public void commit() throws Exception
    {
        if (delegate != null)
            delegate.commit();
    }

    @Override
    public void setFetchSize(int count) throws Exception
    {
        if (delegate != null)
            delegate.setFetchSize(count);
    }

    @Override
    public void init() throws Exception
    {
        // One call on the outermost handler reaches each link that does not override init.
        if (delegate != null)
            delegate.init();
    }

    @Override
    public void close() throws Exception
    {
        if (delegate != null)
            delegate.close();
    }

    @Override
    public void begin() throws Exception
    {
        if (delegate != null)
            delegate.begin();
    }

    @Override
    public void end() throws Exception
    {
        if (delegate != null)
            delegate.end();
    }

    @Override
    public CatalogInfo[] getTables() throws Exception
    {
        // The metadata listings give a new zero-length array at the end of the chain rather than
        // null, so callers can loop over the result without a check.
        return delegate != null ? delegate.getTables() : new CatalogInfo[0];
    }

    @Override
    public SchemaInfo[] getColumns(String table) throws Exception
    {
        return delegate != null ? delegate.getColumns(table) : new SchemaInfo[0];
    }

    @Override
    public ProcedureInfo[] getProcedures(String catalog, String schema, String name, String[] types) throws Exception
    {
        return delegate != null ? delegate.getProcedures(catalog, schema, name, types) : new ProcedureInfo[0];
    }

    @Override
    public ColumnInfo[] getSchemas(String catalog, String schema, String name, String types) throws Exception
    {
        return delegate != null ? delegate.getSchemas(catalog, schema, name, types) : new ColumnInfo[0];
    }

    @Override
    public IndexInfo[] getIndexes(String catalog, String schema, String table) throws Exception
    {
        return delegate != null ? delegate.getIndexes(catalog, schema, table) : new IndexInfo[0];
    }

    @Override
    public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table, int flags) throws Exception
    {
        return delegate != null ? delegate.getPrimaryKeys(catalog, schema, table, flags) : new PrimaryKeyInfo[0];
    }

    @Override
    public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table) throws Exception
    {
        return delegate != null ? delegate.getForeignKeys(catalog, schema, table) : new ForeignKeyInfo[0];
    }

    @Override
    public KeyInfo[] getBestRowIdentifier(String catalog, String schema, String table) throws Exception
    {
        return delegate != null ? delegate.getBestRowIdentifier(catalog, schema, table) : new KeyInfo[0];
    }

    @Override
    public MetaRecord[] getVersionColumns(String catalog, String schema, String table) throws Exception
    {
        return delegate != null ? delegate.getVersionColumns(catalog, schema, table) : new MetaRecord[0];
    }

    @Override
    public KeyInfo[] getExportedKeys(String catalog, String schema, String table) throws Exception
    {
        return delegate != null ? delegate.getExportedKeys(catalog, schema, table) : new KeyInfo[0];
    }

    @Override
    public MetaRecord[] getImportedKeys(String catalog, String schema, String table) throws Exception
    {
        // The arguments catalog, schema and table are passed on unchanged; nothing here reorders
        // or checks them.
        return delegate != null ? delegate.getImportedKeys(catalog, schema, table) : new MetaRecord[0];
    }
}
