package DorneRex;

/**
 * The sys_data operation: runs the statement's Athena SQL and pushes the result's column-info rows
 * (@isschema=true) and data rows, one GetQueryResults page a call (the rows@next input asks for the
 * next one), or all of them from the stream in the GetQueryResultsStream mode.
 */
public class SysDataReader extends AbstractQueryReader implements RecordVisitor, MetadataListener
{
    @Override
    public String getName()
    {
        return "SYSDATA";
    }

    @Override
    public void process(Connection2 conn) throws ServiceException
    {
        initialize(conn);
        // The parsed query's text is used when there is one; otherwise the query property.
        String sql = query != null ? queryText : properties.getProperty("query");
        // Without a parsed query there is nothing to choose by, so the paged GetQueryResults mode
        // is used.
        ResultFetcherMode mode = query == null ? ResultFetcherMode.GET_QUERY_RESULTS
                : AthenaConnectorRegistry.chooseFetchMode((ConnectionConfig) connectionWrapper, query);
        // The last argument asks for the stream mode.
        ConnectionProperties[] rows = fetchRowsWithOptions(conn, "sysdata:" + queryId, sql, this, null, false,
                mode == ResultFetcherMode.GET_QUERY_RESULTS_STREAM);
        // an INSERT's result is its @affectedrows row, which reaches no listener; other results give none
        if (rows != null)
            for (ConnectionProperties row : rows)
                push(conn, row);
    }

    /** With flattening on, the query is built over the flattened columns of the tables it reads. */
    @Override
    protected String buildQueryString() throws ServiceException
    {
        // Flattening is on when FlattenObjects is true or FlattenArrays is non-zero.
        if (!StringUtils.toBoolean(properties.getProperty("FlattenObjects"), false)
                && StringUtils.toInt(properties.getProperty("FlattenArrays"), 0) == 0)
            return super.buildQueryString();
        try
        {
            return buildQuery(new QueryAnalyzer().analyze(connectionWrapper, query));
        }
        catch (ServiceException e)
        {
            // Rethrown as it is so the next catch does not wrap it again.
            throw e;
        }
        catch (Exception e)
        {
            throw ErrorFactory.create(e, ErrorType.DATA_SOURCE);
        }
    }

    @Override
    public boolean isHeaderSkipEnabled()
    {
        return true;
    }

    @Override
    public boolean isCollecting()
    {
        return false;
    }

    @Override
    public void addColumn(ConnectionProperties column) throws DatabaseException
    {
        // Each column-info row is pushed as a record of its own.
        push(connection, column);
    }

    @Override
    public void addRow(ConnectionProperties row) throws DatabaseException
    {
        // the row is the current record, which the result handler pushes itself
    }

    /** Pushes a copy of the row (which may be the current record itself) as the operation's next record. */
    static void push(Connection2 conn, ConnectionProperties row) throws DatabaseException
    {
        ConnectionProperties current = conn.getCurrentRow();
        // When the row is the current record itself, clearing it first would wipe the data it
        // holds.
        if (current != row)
        {
            // The current record is cleared first, so no value of the previous record carries
            // over.
            current.clear("*");
            current.putAll(row);
        }
        conn.pushRecord();
    }
}
