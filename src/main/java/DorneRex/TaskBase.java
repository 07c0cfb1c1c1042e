package DorneRex;

/**
 * A task that answers a query some other way than the direct run: its options (bit and name),
 * set in prepare, its context and the query it answers.
 */
abstract class TaskBase
{
    protected boolean cacheEnabled;
    protected CacheQueryHandler context;
    protected ConnectionConfig config;
    protected RequestContext query;
    protected int options;

    public void prepare() throws Exception
    {
        // Clears the bits of any earlier prepare; a subclass that overrides prepare calls this
        // before addOption, or old bits stay set.
        options = 0;
    }

    protected void addOption(int bit, String name)
    {
        options |= bit;
        config.getLogger().log(5, LogCategory.REQUEST, "Task option " + name + ".");
    }

    public RequestContext getQuery()
    {
        return query;
    }

    public abstract ColumnRequest createExecutor() throws Exception;
}
