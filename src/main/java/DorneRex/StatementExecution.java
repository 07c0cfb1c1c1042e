package DorneRex;

import java.util.Hashtable;
import java.util.Map;

/**
 * The run of one statement, which a RequestContext belongs to: the statement and the options the
 * host set for it (such as IncludeQueryContext).
 */
public class StatementExecution
{
    private SqlStatement statement;
    private final Hashtable<String, Object> options = new Hashtable<>();
    private ParameterList parameters = new ParameterList();
    private ResultHandler handler;

    public StatementExecution(SqlStatement statement)
    {
        this.statement = statement;
    }

    /** The statement, run for at most maxRows rows (0 or less for all). */
    public StatementExecution(SqlStatement statement, int maxRows)
    {
        this(statement);
        // Stored as an Integer option under MaxRows.
        options.put("MaxRows", maxRows);
    }

    /**
     * The statement run in the database (the connection's when null), with the handler its rows
     * go to and options of its own; null for none.
     */
    public StatementExecution(String database, SqlStatement statement, ResultHandler handler, Map<String, Object> options)
    {
        this(statement);
        if (database != null)
            this.options.put("Database", database);
        // Hashtable rejects nulls, so a null option value throws NullPointerException.
        if (options != null)
            this.options.putAll(options);
        this.handler = handler;
    }

    /** The SQL text, parsed when the execution is prepared, with its parameters. */
    public StatementExecution(String sql, ParameterList parameters, ResultHandler handler, Map<String, Object> options)
    {
        // The text is typed UNKNOWN and carries no parser until the execution is prepared.
        this(null, new SqlStatement(sql, null, QueryType.UNKNOWN), handler, options);
        // The given list replaces the empty default, even when it is null.
        this.parameters = parameters;
    }

    public ParameterList getParameters()
    {
        return parameters;
    }

    public ResultHandler getResultHandler()
    {
        return handler;
    }

    public SqlStatement getStatement()
    {
        return statement;
    }

    /** Replaces the statement, as when a NativeQuery('...') wrapper is unwrapped. */
    public void setStatement(SqlStatement statement)
    {
        this.statement = statement;
    }

    public Hashtable<String, Object> getOptions()
    {
        return options;
    }
}
