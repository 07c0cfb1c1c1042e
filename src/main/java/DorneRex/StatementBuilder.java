package DorneRex;

/** Turns an execution into a request and runs it: through the handler chain, or on a #TEMP table. */
class StatementBuilder
{
    private final QuerySession session;
    private final boolean remote;

    StatementBuilder(QuerySession session, boolean remote)
    {
        this.session = session;
        this.remote = remote;
    }

    public RequestContext createRequest(StatementExecution execution)
    {
        RequestContext request = new AthenaRequestState(session.context.config, execution);
        // The request's rows go to the handler the execution was given.
        request.setResultHandler(execution.getResultHandler());
        return request;
    }

    /** The rows, at most maxItems of them (all when 0 or less); in memory the text names the table. */
    public ColumnRequest execute(RequestContext request, ParameterList parameters, int maxItems) throws Exception
    {
        if (remote)
            return session.context.execute(request, parameters, maxItems);
        // In memory, the statement text is the #TEMP table's name. A missing table is an error,
        // not an empty result.
        TempTable table = session.context.getTable(request.getSession().getText());
        if (table == null)
            throw ExceptionFactory.create(ErrorType.STMT, "The #TEMP table {0} does not exist.", request.getSession().getText());
        ResultBuilder rows = new QueryPlan(session, null).plan(table.getColumns(), table.getRows());
        // A maxItems of 0 or less returns every row.
        return (maxItems > 0 ? rows.page(maxItems) : rows).build();
    }
}
