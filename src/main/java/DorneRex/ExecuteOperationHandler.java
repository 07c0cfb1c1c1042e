package DorneRex;

/**
 * The execute operation: starts the SQL of the Query input on Athena, waits for it, and pushes its
 * QueryExecutionId, final State and OutputLocation.
 */
public class ExecuteOperationHandler extends AbstractQueryReader implements RecordVisitor
{
    @Override
    public String getName()
    {
        return "EXECUTEOPERATION";
    }

    @Override
    public void process(Connection2 conn) throws ServiceException
    {
        initialize(conn);
        // initialize runs before push, which reads properties.
        push(conn, properties, conn.getParameter("Query"));
    }

    /** Runs the SQL and pushes its outcome; a failed query throws the service's reason. */
    static void push(Connection2 conn, ConnectionProperties properties, String sql) throws DatabaseException
    {
        QueryClient client = new QueryClient(conn, properties);
        String id = client.startQueryExecution(sql, AthenaJsonBuilder.startQueryExecutionJson(null,
                properties.getProperty("DataSource"), properties.getProperty("Database"), sql, properties.getProperty("EncryptionType"),
                properties.getProperty("EncryptionKey"), properties.getProperty("S3StagingDirectory"), properties.getProperty("WorkGroup"), null));
        // The state read here is the final one that the wait ends on.
        QueryClient.QueryCompletion done = client.waitForQueryCompletion(id);
        // A query that does not succeed but leaves no last error is still pushed with its final
        // State, so callers must check State.
        if (!"SUCCEEDED".equals(done.getState()) && client.getLastError() != null)
            throw client.getLastError();
        ConnectionProperties row = conn.createProperties();
        row.setProperty("QueryExecutionId", id);
        row.setProperty("State", done.getState());
        row.setProperty("OutputLocation", done.getOutputLocation());
        SysDataReader.push(conn, row);
    }
}
