package DorneRex;

/**
 * The frame a writer writes a script's result to: the run's scope and items, and the properties
 * that describe the result (title, link, select, ...), which are also its schema item.
 */
public class RequestState extends ExecutionFrame implements ExecutionContext
{
    public RenderContext.State scope;
    private final RenderContext context;
    private final RowData properties;

    public RequestState(RenderContext context, RowData properties)
    {
        this.context = context;
        // scope is the context's own State object, so a change made through either one shows in
        // both.
        this.scope = context.state;
        this.properties = properties;
    }

    public RowData getProperties()
    {
        return properties;
    }

    @Override
    public DataItem getMetaItem()
    {
        // The same object that getProperties returns.
        return properties;
    }

    /** The run's item of that name, such as _response; null if there is none. */
    public ScriptItem getItem(String name)
    {
        return context.getItem(name);
    }
}
