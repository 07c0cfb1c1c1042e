package DorneRex;

/** A statement step that runs through a builder of its session; its result is its execution's. */
abstract class StatementBase extends SqlQueryBase
{
    protected boolean profilingEnabled;
    protected QuerySession builderSource;
    protected RequestContext request;

    protected void profile(int bit, String name)
    {
        // Only sets the flag and logs it.
        addFlag(bit, name);
    }

    public abstract ColumnRequest execute() throws Exception;

    @Override
    public ColumnRequest getResult() throws Exception
    {
        // Each call runs execute again; nothing is cached.
        return execute();
    }
}
