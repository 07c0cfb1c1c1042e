package DorneRex;

import java.util.Hashtable;

/**
 * Runs the statements that are not SELECTs (INSERT, CREATE, DROP) on Athena through sys_data; the
 * result holds the affected-rows value. SELECTs, the native text of NativeQuery('...'), which
 * gives rows, and EXEC of a procedure go on.
 */
public class SqlQueryHandler extends AbstractQueryHandler
{
    public SqlQueryHandler(ConnectionConfig config, QueryHandler delegate)
    {
        super(config, delegate);
    }

    @Override
    public ColumnRequest execute(RequestContext context, ParameterList parameters, int maxItems) throws Exception
    {
        StatementExecution execution = context.getExecution();
        // NativeExecute <text>: the service gets the native text alone; a native INSERT runs as an INSERT
        if (execution.getStatement().getTableItem() instanceof NativeExecuteStatement)
        {
            String text = ((NativeExecuteStatement) execution.getStatement().getTableItem()).getNativeStatement();
            // Native text starting with INSERT, in any case, is typed INSERT and runs through
            // sys_data below. Other native text goes on as NATIVE.
            execution.setStatement(new SqlStatement(text, null, StringUtil.startsWithIgnoreCase(text, "INSERT") ? QueryType.INSERT : QueryType.NATIVE));
        }
        // Only INSERT, CREATE, DROP and the like reach the sys_data call below.
        if (execution.getStatement().getType() == QueryType.SELECT || execution.getStatement().getType() == QueryType.NATIVE
                || execution.getStatement().getType() == QueryType.EXECUTE)
            return super.execute(context, parameters, maxItems);
        Hashtable inputs = new Hashtable();
        inputs.put("Table", "passthrough table");
        Connection2 frame = executor().execute(new ResultRequest(context, execution, parameters, maxItems, "sys_data.rsd", 0,
                RequestType.CALL_TABLE_DATA, inputs), null);
        // The affected-rows value comes from the rows read from the call's frame.
        DirectFetcher fetcher = new DirectFetcher(this, config, frame, inputs, context, execution, "sys_data.rsd", maxItems);
        ResultSource source = new ResultSource(config, null, fetcher.getRows());
        // The result has a single INTEGER column, @affectedrows, and no select items.
        source.setMetadata(new ResultMetadata(new ObjectList<SelectItem>(), new ColumnInfo[] {
                new ColumnInfo(java.util.Map.of("ColumnName", "@affectedrows"), java.sql.Types.INTEGER) }));
        return new ResultBuilder(config, source).build();
    }
}
