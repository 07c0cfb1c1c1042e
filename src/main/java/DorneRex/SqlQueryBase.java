package DorneRex;

/** A statement step of the engine: the flags its prepare sets, its session, request and parameters. */
abstract class SqlQueryBase
{
    protected boolean loadMemory;
    protected QuerySession session;
    protected RequestContext context;
    protected ParameterList parameters = new ParameterList();
    protected int flags;

    public void prepare() throws Exception
    {
        // Each prepare starts with no flags, so flags from an earlier run do not carry over.
        flags = 0;
    }

    protected void addFlag(int bit, String name)
    {
        flags |= bit;
        // This needs session and its context set. Each flag is logged at level 5.
        session.context.config.getLogger().log(5, LogCategory.REQUEST, "Statement flag " + name + ".");
    }

    public abstract ColumnRequest getResult() throws Exception;
}
