package DorneRex;

/** A step of a query pipeline: runs its statement, transforms the rows and submits them to its #TEMP table. */
abstract class QueryStepBase
{
    protected ServiceContext connection;
    protected String database;
    protected SqlStatement statement;
    protected ColumnRequest result;
    protected String tableName;
    protected int maxResults;

    protected abstract void reset() throws Exception;

    protected abstract ColumnRequest transform(ColumnRequest source) throws Exception;

    /** The step made ready, the execution run on the request's connection, and its rows transformed. */
    protected ColumnRequest transform(ServiceContext request, StatementExecution execution) throws Exception
    {
        // reset runs before every execution, so the same step can run again. The statement runs on
        // the given request, not on the step's own connection.
        reset();
        return transform(request.execute(execution, execution.getParameters()));
    }

    public abstract ColumnRequest execute() throws Exception;

    public ServiceContext getRequest()
    {
        return connection;
    }
}
