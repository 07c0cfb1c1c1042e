package DorneRex;

/**
 * Asks the operation frame to start the query of the given properties and wait for it; with
 * nextPageOnly only the next page of an already started query is wanted. A SELECT without
 * parameters kept by the connection's query cache is not started again: its earlier execution is
 * used.
 */
public class PageRequest implements RequestHandler
{
    private final boolean nextPageOnly;

    public PageRequest(boolean nextPageOnly)
    {
        this.nextPageOnly = nextPageOnly;
    }

    public boolean isNextPageOnly()
    {
        return nextPageOnly;
    }

    /**
     * Starts the inputs' query (query, catalog or DataSource, Database, S3StagingDirectory,
     * WorkGroup) with the statement's parameters, waits for it and pushes its QueryExecutionId and
     * queryexecution.statementtype; a failed query throws the service's reason.
     */
    @Override
    public void execute(Connection2 request) throws ServiceException
    {
        ConnectionProperties p = request.getInputs();
        String sql = p.getProperty("query");
        QueryClient client = new QueryClient(request, p);
        ParameterList parameters = (ParameterList) request.getAttribute("parameters");
        // The cache is looked up by SQL text alone, so it is used only when no parameters are
        // bound.
        QueryCache cache = parameters == null || parameters.isEmpty() ? getCache(request, p) : null;
        CacheEntry cached = cache == null ? null : cache.get(sql);
        // A cached entry skips starting a new query. The catalog falls back to DataSource when
        // unset.
        String id = cached != null ? cached.getResultSetId() : client.startQueryExecution(sql, AthenaJsonBuilder.startQueryExecutionJson(null,
                StringUtil.coalesce(p.getProperty("catalog"), p.getProperty("DataSource")), p.getProperty("Database"), sql,
                p.getProperty("EncryptionType"), p.getProperty("EncryptionKey"), p.getProperty("S3StagingDirectory"),
                p.getProperty("WorkGroup"), parameters));
        // A cached id is waited on as well, so a cached query still running is awaited and a
        // failed one still throws.
        client.waitForQueryCompletion(id);
        // Thrown before saving, so a failed query is never cached.
        if (client.getLastError() != null)
            throw client.getLastError();
        // Saved only for a query started here, not again for one found in the cache.
        if (cache != null && cached == null)
            cache.save(p, p.getProperty("Database"), sql, id, true);
        RequestExecutor cursor = AthenaConnectionFactory.createClient(request);
        cursor.setPayload(AthenaJsonBuilder.getQueryExecutionJson(id));
        // The execution is read again for its statement type and output location, for cached ids
        // too.
        ConnectionProperties execution = cursor.execute(ResponseParserBase.getQueryExecution(request));
        ConnectionProperties row = request.getCurrentRow();
        row.setProperty("QueryExecutionId", id);
        row.setProperty("queryexecution.statementtype", execution.getProperty("QueryExecution.StatementType"));
        row.setProperty("OutputLocation", execution.getProperty("QueryExecution.ResultConfiguration.OutputLocation"));
        // Each call pushes exactly one record.
        request.pushRecord();
    }

    /**
     * The connection's query cache for a SELECT, by QueryCachingLevel: Local keeps the results in
     * memory, Cloud as Athena named queries; null for None and for other statements.
     */
    static QueryCache getCache(Connection2 request, ConnectionProperties p) throws DatabaseException
    {
        SqlStatement statement = (SqlStatement) request.getAttribute("query");
        String level = p.getProperty("QueryCachingLevel");
        // Null when there is no statement, the statement is not a SELECT, or the level is empty or
        // "none" in any case.
        if (statement == null || statement.getType() != QueryType.SELECT || StringUtil.isEmpty(level) || level.equalsIgnoreCase("none"))
            return null;
        ObjectCache store = CatalogUtil.getStore(request);
        QueryCache cache = (QueryCache) CatalogUtil.get(store, "QueryCache");
        // One cache a store, made on first use; the level is read only then, so a later change of
        // QueryCachingLevel does not change its kind.
        if (cache == null)
        {
            // Any level other than "cloud" gets the in-memory cache.
            cache = level.equalsIgnoreCase("cloud") ? new NamedQueryCache() : new QueryResultCache();
            cache.initialize(request, p);
            CatalogUtil.put(store, "QueryCache", cache);
        }
        return cache;
    }

    @Override
    public void finish(Connection2 request) throws ServiceException
    {
    }
}
