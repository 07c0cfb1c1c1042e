package DorneRex;

/**
 * An error in a script tag, tied to the node of the element it comes from.
 */
public class TagException extends DatabaseException
{
    private final QueryNode node;

    public TagException(String code, String message, QueryNode node)
    {
        // The code reaches DatabaseException unchanged; the tags shown pass their own name or an
        // evaluated code.
        super(code, message);
        this.node = node;
    }

    /**
     * The element the error comes from; null when not known.
     */
    public QueryNode getNode()
    {
        return node;
    }
}
