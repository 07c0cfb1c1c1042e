package DorneRex;

/** A statement as the engine's steps run it: its connection, its source table and its columns. */
class QuerySession
{
    final ServiceContext context;
    private final SqlStatement statement;

    QuerySession(ServiceContext context, SqlStatement statement)
    {
        this.context = context;
        this.statement = statement;
    }

    /** True when the statement goes to the service as written (QueryPassthrough), with no plan made here. */
    public boolean isDirect()
    {
        // This follows the connection's native-mode setting, not anything in the statement.
        return context.config.isNativeMode();
    }

    /** The statement's columns; a copy of the list when asked. */
    public ObjectList<SelectItem> getColumnList(boolean copy)
    {
        // Without copy the caller holds the statement's own list, and edits to it change the
        // statement.
        return copy ? statement.getMetadata().clone() : statement.getMetadata();
    }

    /** The table the statement reads. */
    public TableName getSource()
    {
        return statement.getTableItem().getTable();
    }

    /** Runs executions through the handler chain (remote) or on the #TEMP table their text names. */
    public StatementBuilder getBuilder(boolean remote)
    {
        return new StatementBuilder(this, remote);
    }
}
