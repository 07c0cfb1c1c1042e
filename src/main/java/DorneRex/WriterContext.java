package DorneRex;

/**
 * RequestState under the name the service document writer uses.
 */
public class WriterContext extends RequestState
{
    public WriterContext(RenderContext context, RowData properties)
    {
        // Adds nothing; both arguments go to RequestState as they are.
        super(context, properties);
    }
}
