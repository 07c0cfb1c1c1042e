package DorneRex;

import java.util.Map;

/** Prepares an execution (its text parsed) and runs it, keeping the rows in a #TEMP table when one is named. */
class ExecutionBuilder
{
    private final ServiceContext connection;
    private final ConnectionSettings settings;

    ExecutionBuilder(ServiceContext connection, ConnectionSettings settings)
    {
        this.connection = connection;
        this.settings = settings;
    }

    public StatementExecution prepare(StatementExecution execution) throws Exception
    {
        // Replaces the statement with one re-parsed from its own text under the connection
        // settings.
        execution.setStatement(SqlStatement.prepare(settings, execution.getStatement().getText()));
        return execution;
    }

    /** The rows; with a target, what the #TEMP table holds after up to MaxRows of them are kept. */
    public ColumnRequest executeStatement(StatementExecution execution, String target, Map<String, Object> options) throws Exception
    {
        // The given options are merged over the execution's own, so they win on a shared key, and
        // MaxRows is read from the merged map.
        execution.getOptions().putAll(options);
        ColumnRequest rows = connection.execute(execution, execution.getParameters());
        Object maxRows = execution.getOptions().get("MaxRows");
        // MaxRows counts only as an Integer; a missing value, a Long or text all give 0.
        return target == null ? rows : connection.submit(rows, target, maxRows instanceof Integer ? (Integer) maxRows : 0);
    }
}
