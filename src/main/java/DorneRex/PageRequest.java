package DorneRex;

/**
 * Asks the operation frame to start the query of the given properties and wait for it; with
 * nextPageOnly only the next page of an already started query is wanted.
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
     * WorkGroup), waits for it and pushes its QueryExecutionId and queryexecution.statementtype;
     * a failed query throws the service's reason.
     */
    @Override
    public void execute(Connection2 request) throws ServiceException
    {
        ConnectionProperties p = request.getInputs();
        String sql = p.getProperty("query");
        QueryClient client = new QueryClient(request, p);
        String id = client.startQueryExecution(sql, AthenaJsonBuilder.startQueryExecutionJson(null,
                StringUtil.coalesce(p.getProperty("catalog"), p.getProperty("DataSource")), p.getProperty("Database"), sql,
                p.getProperty("EncryptionType"), p.getProperty("EncryptionKey"), p.getProperty("S3StagingDirectory"),
                p.getProperty("WorkGroup"), null));
        client.waitForQueryCompletion(id);
        if (client.getLastError() != null)
            throw client.getLastError();
        RequestExecutor cursor = AthenaConnectionFactory.createCursor(request);
        cursor.setPayload(AthenaJsonBuilder.getQueryExecutionJson(id));
        ConnectionProperties execution = cursor.execute(ResponseParserBase.getQueryExecution(request));
        ConnectionProperties row = request.getCurrentRow();
        row.setProperty("QueryExecutionId", id);
        row.setProperty("queryexecution.statementtype", execution.getProperty("QueryExecution.StatementType"));
        row.setProperty("OutputLocation", execution.getProperty("QueryExecution.ResultConfiguration.OutputLocation"));
        request.pushRecord();
    }

    @Override
    public void finish(Connection2 request) throws ServiceException
    {
    }
}
