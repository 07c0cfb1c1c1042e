package DorneRex;

/**
 * rsb:continue: ends the current round of the enclosing loop.
 */
class ContinueTag extends BlockTag
{
    static final KeywordSet KEYWORD = new KeywordSet("continue", "rsb:continue", "api:continue", "arc:continue");

    ContinueTag(QueryNode node) throws TagException
    {
        // Thrown rather than returned, so the remaining children of the round are skipped up to
        // the loop.
        super(node, KEYWORD, "");
    }

    @Override
    protected void run(RenderContext ctx) throws DatabaseException
    {
        throw new ContinueException(node);
    }
}
