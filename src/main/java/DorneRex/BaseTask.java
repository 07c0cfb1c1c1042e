package DorneRex;

/** A write step of the engine: its flags, the statement it writes with, the run's state and the count. */
abstract class BaseTask
{
    protected BaseDialect dialect;
    protected boolean writeMode;
    protected MergeOperation statement;
    protected Diagnostics state;
    protected int count = -1;
    protected int flags;

    public void prepare() throws Exception
    {
        // Clears the bits of an earlier run, so each run starts with none set.
        flags = 0;
    }

    protected void setParameter(int bit, String name)
    {
        // Bits only accumulate; setting one again changes nothing until prepare clears them.
        flags |= bit;
        dialect.log(5, "Write flag {0}.", new Object[] { name });
    }

    public abstract void execute() throws Exception;

    protected boolean supportsBatch()
    {
        return true;
    }

    protected void runQuery() throws Exception
    {
        statement.run(dialect);
    }

    protected boolean hasCount()
    {
        // A negative row number from the statement means it gave no count.
        return statement.getRows() >= 0;
    }

    protected int fetchCount()
    {
        return statement.getRows();
    }
}
