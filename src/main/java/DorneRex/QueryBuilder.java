package DorneRex;

/** Runs a SELECT of the given columns, at most limit rows, through the session's handler chain. */
class QueryBuilder
{
    private final boolean distinct;
    private ObjectList<SelectItem> columns;
    private QuerySession session;
    private SqlStatement statement;
    private int limit;

    QueryBuilder(boolean distinct)
    {
        this.distinct = distinct;
    }

    public void setColumns(ObjectList<SelectItem> columns)
    {
        this.columns = columns;
    }

    public void setSession(QuerySession session)
    {
        this.session = session;
    }

    public void setStatement(SqlStatement statement)
    {
        this.statement = statement;
    }

    public void setLimit(int limit)
    {
        this.limit = limit;
    }

    /** Sets the columns, DISTINCT and LIMIT on the SELECT and writes its text. */
    public void prepare()
    {
        // The statement must hold a parsed SELECT, or the cast fails.
        ParserContext select = (ParserContext) statement.getTableItem();
        select.setColumns(columns);
        select.distinct = distinct;
        // A limit of zero or less writes no LIMIT clause; a limit of 50 writes LIMIT 50.
        select.limit = limit > 0 ? new LiteralExpression(ValueType.NUMBER, String.valueOf(limit)) : null;
        // The text is rebuilt from the changed SELECT, so prepare must run after the setters and
        // before execute.
        statement.commandText = select.toString();
    }

    public ColumnRequest execute(ParameterList parameters) throws Exception
    {
        StatementBuilder builder = session.getBuilder(true);
        return builder.execute(builder.createRequest(new StatementExecution(statement)), parameters, limit);
    }
}
