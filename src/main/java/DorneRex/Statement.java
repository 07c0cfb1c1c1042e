package DorneRex;

/**
 * The statement built for a script tag; runs the tag in a runtime context.
 */
public interface Statement
{
    /**
     * Runs the tag against ctx; failures surface as DatabaseException.
     */
    void process(RenderContext ctx) throws DatabaseException;
}
