package DorneRex;

/**
 * rsb:default: the block of a select that runs when no case matched.
 */
class DefaultTag extends BlockTag
{
    static final KeywordSet KEYWORD = new KeywordSet("default", "rsb:default", "api:default", "arc:default");

    DefaultTag(QueryNode node) throws TagException
    {
        super(node, KEYWORD, "");
    }

    @Override
    protected void run(RenderContext ctx) throws DatabaseException
    {
        // Runs the children in the current context; the select decides whether this block runs at
        // all.
        runChildren(ctx);
    }
}
