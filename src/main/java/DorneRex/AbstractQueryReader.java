package DorneRex;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Base for readers that turn a connection's query into the text sent to Athena and fetch its
 * results; initialize must run before buildQuery, which relies on connectionWrapper and query
 * being set.
 */
public abstract class AbstractQueryReader
{
    protected Connection2    connection;
    protected ConnectionProperties   properties;
    protected ConnectionWrapper      connectionWrapper;
    protected RequestContext statement;
    protected SqlStatement   query;
    protected String         queryText;
    protected int            skipHeaderLineCount;
    protected String         queryId;
    protected String         connectionId;
    protected boolean        queryPassthrough;
    protected int            behavior;
    protected boolean        includeQueryContext;

    /**
     * Initializes the reader.
     *
     * @param  conn               A valid {@code Connection2} object.
     * @throws ServiceException   If an error occurs during execution.
     */
    protected void initialize(Connection2 conn) throws ServiceException
    {
        ((ConnectionContext)conn.getContext()).getProperties().validate();
        connection = conn;
        properties = AthenaConnectionFactory.createProperties(conn);
        // A missing or unparsable SkipHeaderLineCount gives 1, and zero or negative values are
        // raised to 1, so at least one header line is always skipped.
        skipHeaderLineCount = StringUtils.toInt(properties.getProperty("SkipHeaderLineCount"), 1);
        if (skipHeaderLineCount <= 0)
            skipHeaderLineCount = 1;
        connectionWrapper = (ConnectionWrapper)conn.getObject("connection");
        statement = (RequestContext)conn.getObject("statement");
        query = (SqlStatement)conn.getObject("query");
        Object tmp = conn.getObject("behavior");
        behavior = (tmp == null) ? 0 : ((Integer)tmp).intValue();
        queryId = properties.getProperty("queryid");
        connectionId = properties.getProperty("connectionid");
        
        // Read again from the connection rather than reusing the statement field; both come from
        // the same "statement" object.
        RequestContext si = (RequestContext)conn.getObject("statement");
        // Passthrough holds if any of three sources asks for it: the property, the statement, or a
        // passthrough table item in the parsed query.
        queryPassthrough = StringUtils.toBoolean(properties.getProperty("QueryPassthrough"), false) || 
                (si != null && si.isPassthrough()) || (query != null && query.getTableItem() instanceof PassthroughTableItem);
        
        // When the properties carry no query id, the connection's id is copied back into the
        // properties so later readers of "queryid" see it; it may still be null.
        if (StringUtils.isEmpty(queryId))
        {
            queryId = (String)conn.getObject("queryid");
            properties.setProperty("queryid", queryId);
        }
        
        // Catalog and schema from the query's table override DataSource and Database before the
        // query text is built, so the text is built against them.
        if (query != null)
        {
            if (query.getTableItem() != null && query.getTableItem().getTable() != null)
            {
                String schemaName = query.getTableItem().getTable().getSchema();
                String catalogName = query.getTableItem().getTable().getCatalog();
                if (catalogName != null)
                    properties.setProperty("DataSource", catalogName);
                if (schemaName != null) 
                    properties.setProperty("Database", schemaName);
            }
            // Only reached when query is non-null, which buildQuery needs because it dereferences
            // query directly.
            queryText = buildQueryString();
            properties.setProperty("query", queryText);
        }
    }
    
    
    /**
     * Adds the {@code CONTAINS} operator to the given properties.
     * 
     * @param properties The {@code ConnectionProperties} object to add the operation to.
     * @throws ServiceException if an error occurs during execution.
     */
    public static void addContainsOperator(ConnectionProperties properties) throws ServiceException
    {
        StringUtils.addOperator(properties, OperatorNames.COMPARISON, OperatorNames.LOGICAL, 
            OperatorNames.ARITHMETIC, OperatorNames.STRING, "CONTAINS");
    }


    /**
     * Build the query string.
     *
     * @return                    The query.
     * @throws ServiceException   If an error occurs during execution.
     */
    protected String buildQueryString() throws ServiceException
    {
        return buildQuery(null);
    }
    
    /**
     * Returns the text to send. Native mode, native text and statements other than SELECT and
     * INSERT are sent unchanged; any failure is rethrown as a DATA_SOURCE error.
     */
    protected String buildQuery(Hashtable<String, MetadataRepository> flatTables) throws ServiceException
    {
        try
        {
            if (connectionWrapper.isNativeMode() || query.getTableItem() == null ||
                    query.getType() != QueryType.SELECT && 
                    query.getType() != QueryType.INSERT)
            {
                return query.getText();
            }
            
            AbstractTableItem sql = query.getTableItem();
            // Schema-only metadata requests are turned into a SELECT so they run through the same
            // flattening and building path.
            if ((BehaviorFlags.isSchemaOnly(behavior) && sql instanceof MetadataTableItem))
            {
                sql = CatalogUtil.toSelect((MetadataTableItem)sql);
            }
            
            // Rewriting happens only when a flat table has a column with a complexTypePath
            // attribute; a failed rewrite leaves query and sql as they were.
            if (flatTables != null && hasComplexTypePath(flatTables))
            {
                try
                {
                    query = SqlRewriter.rewrite(query, new QueryAnalyzer().analyze(connectionWrapper, query));
                    // query is replaced, so the field holds the rewritten statement after this
                    // call.
                    sql = query.getTableItem();
                }
                catch (Exception e)
                {
                    // the query is used as it was if it cannot be rewritten
                }
            }

            // An explicit IncludeQueryContext option wins; otherwise context is included only when
            // the table item has no table.
            Object value = (statement == null) ? null : statement.getOptions().get("IncludeQueryContext");
            if (value != null)
                includeQueryContext = ((Boolean)value).booleanValue();
            else
                includeQueryContext = (sql.getTable() == null);

            ResultFlattener rw = new ResultFlattener(connectionWrapper, flatTables);
            rw.apply(new SqlStatement(sql));

            boolean flattenObjects = StringUtils.toBoolean(properties.getProperty("FlattenObjects"), false);
            // FlattenArrays defaults to 0 and FlattenObjects to false when absent or unparsable.
            int flattenArrays = StringUtils.toInt(properties.getProperty("FlattenArrays"), 0);

            AthenaSqlGenerator qtb = 
                new AthenaSqlGenerator(connectionWrapper.getDialect(), skipHeaderLineCount, flattenObjects || flattenArrays != 0, flatTables);
            return qtb.renderItem(sql);
        }
        catch (Exception e)
        {
            throw ErrorFactory.create(e, ErrorType.DATA_SOURCE);
        }
    }

    /**
     * Get the skip header line count.
     * 
     * @param conn                The connection.
     * @return                    The skip header line count.
     * @throws ServiceException   If an error occurs during execution.
     */
    public static int getSkipHeaderLineCount(Connection2 conn) throws ServiceException
    {
        // Unlike initialize, only zero is raised to 1 here; a negative count is returned as is.
        int skipLineCount = StringUtils.toInt(
            conn.getParameter("SkipHeaderLineCount"), 1);
        if (skipLineCount == 0)
            skipLineCount = 1;
        return skipLineCount;
    }

    /**
     * Fetch rows and write them to output streams in the metadata rows.
     * 
     * @param conn                The connection.
     * @param opname              The operation name.
     * @param query               The query.
     * @param listener            The existing metadata instance.
     * @param extraProperties     Extra properties.
     * @return                    The properties.
     * @throws ServiceException   An error occurred during execution.
     */
    public static ConnectionProperties[] fetchRows(Connection2 conn,
                                                   String opname, 
                                                   String query, 
                                                   MetadataListener listener,
                                                   ConnectionProperties extraProperties) throws ServiceException
    {
        return fetchRowsWithOptions(conn, opname, query, listener, extraProperties, false, false);
    }

    /**
     * Fetch rows with additional options for PageRequest and disabling buffering.
     * 
     * @param conn                The connection.
     * @param opname              The operation name.
     * @param query               The query.
     * @param listener            The existing metadata instance.
     * @param extraProperties     Extra properties.
     * @param nextPageOnly        Passed to the {@code PageRequest}.
     * @param disableBuffering    If {@code true} and the query is not an insert, the results are
     *                            streamed and an empty array is returned.
     * @return                    The properties.
     * @throws ServiceException   An error occurred during execution.
     */
    public static ConnectionProperties[] fetchRowsWithOptions(Connection2 conn,
                                                   String opname, 
                                                   String query, 
                                                   MetadataListener listener,
                                                   ConnectionProperties extraProperties,
                                                   boolean nextPageOnly,
                                                   boolean disableBuffering) throws ServiceException
    {
        // An empty rows@next token means a first call: the query is started and its execution id
        // cached. A later call with a token reuses the cached id.
        String nextToken = conn.getParameter("rows@next");
        // The query execution id is kept in the connection's cache.
        ResultCache cache = CatalogUtil.getResultCache(conn);
        ConnectionProperties _props = AthenaConnectionFactory.createProperties(conn);
        String statementType = null;

        // If next is not specified, then start the query and store its execution id.
        if (StringUtils.isEmpty(nextToken))
        {
            // When extraProperties is given, the start request is sent with it instead of the
            // connection properties.
            ConnectionProperties _p = (extraProperties == null) ? _props : extraProperties;
            _p.setProperty("catalog", ((ConnectionWrapper)conn.getObject("connection"))
                .getCatalog());
            _p.setProperty("opname", opname);
            _p.setProperty("query", query);
            
            PageRequest request = new PageRequest(nextPageOnly);
            ConnectionProperties [] props = conn.execute(request, _p);
            // Only the first returned properties object is read for the execution id and statement
            // type.
            String returnId = props[0].getProperty("QueryExecutionId");
            // Keyed by opname, so two operations with the same name share and overwrite one
            // execution id.
            CatalogUtil.put(cache, "QueryExec:" + opname, returnId);
            if (listener instanceof StatementTypeListener)
                statementType = props[0].getProperty("queryexecution.statementtype");
        }

        // On a paging call this id comes only from the cache; if nothing was cached for opname it
        // is null.
        String returnId = (String)CatalogUtil.get(cache, "QueryExec:" + opname);
        
        SqlStatement sql = (SqlStatement)conn.getObject("query");
        boolean insert = (sql != null && sql.getType() == QueryType.INSERT); 
        
        DriverLogger logger = CatalogUtil.getLogger(conn);
        
        // Streaming skips the page-size logic and returns an empty array; inserts always go
        // through the buffered path.
        if (disableBuffering && !insert)
        {
            new QueryResultsStream(conn, _props, listener, statementType, returnId)
                    .fetchRows();
            return new ConnectionProperties[0];
        }
        
        RowFetcher fetcher = new RowFetcher(logger, _props);
        
        // At most 1000 rows per page.
        int pageSize = Math.min(StringUtils.toInt(_props.getProperty("PageSize"), 1000), 1000);
        String payload = AthenaJsonBuilder.getQueryResultsJson(pageSize, nextToken, returnId);

        fetcher.setRequest(payload);
        
        // Inserts use a GetQueryResultsRequest sink rather than the result handler, so no rows
        // reach the listener.
        ResultSink sink = insert ? new GetQueryResultsRequest() : new QueryResultHandler(conn, listener, returnId,
                extraProperties, statementType);
        
        return (ConnectionProperties[])fetcher.fetch(sink);
    }

    /**
     * Get the schema name.
     * 
     * @param table                 The table or {@code null}.
     * @param props                 The properties.
     * @param connectionWrapper     The connection wrapper used to validate the schema or {@code null},
     * @param tableName             The table name or {@code null}.
     * @param defaultIfNotFound     If {@code true}, will default to {@code default} if the schema
     *                              name cannot be determined.  Otherwise, will return {@code null}.
     * @return                      The schema name or {@code null}.
     * @throws ServiceException     An error occurred during execution.
     */
    public static String getSchemaName(TableName table, ConnectionProperties props,
                                       ConnectionWrapper connectionWrapper,
                                       String tableName,
                                       boolean defaultIfNotFound) throws ServiceException
    {
        // Lookup order: table schema, SchemaName, Database property, the wrapper's Database, then
        // a table lookup by name, then "default" if allowed.
        String schemaName = null;
        if (table != null)
            schemaName = table.getSchema();
        
        if (StringUtils.isEmpty(schemaName) && props != null)
        {
            schemaName = props.getProperty("SchemaName");
            if (StringUtils.isEmpty(schemaName))
                schemaName = props.getProperty("Database");
        }
        
        if (connectionWrapper != null)
        {
            if (StringUtils.isEmpty(schemaName))
                schemaName = connectionWrapper.getProperty("Database");
            // The catalog table lookup runs only with no table and a non-empty table name, since
            // it may be costly; the first match decides the schema.
            if (table == null && StringUtils.isEmpty(schemaName) && !StringUtils.isEmpty(tableName))
            {
                CatalogObject co = connectionWrapper.getTables(null, null, null, true).find(tableName);
                if (co != null)
                    schemaName = co.getSchema();
            }
        }
        
        if (defaultIfNotFound && StringUtils.isEmpty(schemaName))
            schemaName = "default";
        // Empty strings from any source are returned as null, never as "".
        return StringUtils.isEmpty(schemaName) ? null : schemaName;
    }
    
    /**
     * Get the catalog name.
     * 
     * @param table                 The table or {@code null}.
     * @param props                 The properties.
     * @param connectionWrapper     The connection wrapper used to validate the schema or {@code null},
     * @param defaultIfNotFound     If {@code true}, will default to {@code AwsDataCatalog} if the catalog
     *                              name cannot be determined.  Otherwise, will return {@code null}.
     * @return                      The catalog name or {@code null}.
     * @throws ServiceException     An error occurred during execution.
     */
    public static String getCatalogName(TableName table, ConnectionProperties props,
                                       ConnectionWrapper connectionWrapper,
                                       boolean defaultIfNotFound) throws ServiceException
    {
        // Lookup order: table catalog, CatalogName, DataSource property, the wrapper's catalog,
        // then "AwsDataCatalog" if allowed; empty results become null.
        String catalogName = null;
        if (table != null)
            catalogName = table.getCatalog();
        
        if (StringUtils.isEmpty(catalogName) && props != null)
        {
            catalogName = props.getProperty("CatalogName");
            if (StringUtils.isEmpty(catalogName))
                catalogName = props.getProperty("DataSource");
        }
        
        if (connectionWrapper != null && StringUtils.isEmpty(catalogName))
                catalogName = connectionWrapper.getCatalog();
        
        if (defaultIfNotFound && StringUtils.isEmpty(catalogName))
            catalogName = "AwsDataCatalog";
        return StringUtils.isEmpty(catalogName) ? null : catalogName;
    }
    
    /**
     * Maps the type name "row" to "struct", matched through StringUtils.matches with its third
     * flag set; other names are returned unchanged.
     */
    public static String mapRowToStruct(String typeName)
    {
        if (StringUtils.matches(typeName, "row", true))
            typeName = "struct";
        return typeName;
    }

    /**
     * True as soon as any column of any flat table has a non-empty complexTypePath attribute.
     */
    private boolean hasComplexTypePath(Hashtable<String, MetadataRepository> flatTables)
    {
        Enumeration en = StringUtils.keys(flatTables);
        while (en.hasMoreElements())
        {
            String tableName = (String)en.nextElement();
            MetadataRepository rows = flatTables.get(tableName);
            ColumnInfo [] columns = rows.getColumns();
            for (int i = 0; i < columns.length; i++)
            {
                ColumnInfo column = columns[i];
                if (!StringUtils.isEmpty(column.getAttribute("other:complexTypePath")))
                    return true;
            }
        }
        return false;
    }
}
