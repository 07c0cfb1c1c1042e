/*
 * Script break tag that throws BreakException when run, to leave the enclosing loop.
 */
package DorneRex;

/**
 * rsb:break: ends the enclosing loop.
 */
class BreakTag extends BlockTag
{
    static final KeywordSet KEYWORD = new KeywordSet("break", "rsb:break", "api:break", "arc:break");

    BreakTag(QueryNode node) throws TagException
    {
        // An empty allowed list rejects every named attribute given to the tag.
        super(node, KEYWORD, "");
    }

    @Override
    protected void run(RenderContext ctx) throws DatabaseException
    {
        throw new BreakException(node);
    }
}
