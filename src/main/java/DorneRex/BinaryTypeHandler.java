package DorneRex;

/**
 * The handler of binary columns whose values arrive as text, in the parser's context.
 */
public class BinaryTypeHandler implements TypeHandler
{
    private final ParserContext context;

    /**
     * The context is final and kept for the handler's whole life.
     */
    public BinaryTypeHandler(ParserContext context)
    {
        this.context = context;
    }
}
