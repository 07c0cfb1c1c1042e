package DorneRex;

import java.util.Hashtable;

/**
 * The run of one statement, which a RequestContext belongs to: the statement and the options the
 * host set for it (such as IncludeQueryContext).
 */
public class StatementExecution
{
    private SqlStatement statement;
    private final Hashtable<String, Object> options = new Hashtable<>();

    public StatementExecution(SqlStatement statement)
    {
        this.statement = statement;
    }

    /** The statement, run for at most maxRows rows (0 or less for all). */
    public StatementExecution(SqlStatement statement, int maxRows)
    {
        this(statement);
        options.put("MaxRows", maxRows);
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
