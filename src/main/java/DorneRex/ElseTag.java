package DorneRex;

/**
 * rsb:else: the block that a test tag runs when its test fails.
 */
class ElseTag extends BlockTag
{
    static final KeywordSet KEYWORD = new KeywordSet("else", "rsb:else", "api:else", "arc:else");

    ElseTag(QueryNode node) throws TagException
    {
        super(node, KEYWORD, "");
    }

    @Override
    protected void run(RenderContext ctx) throws DatabaseException
    {
        // The children run without a test of their own; whether this block runs at all is decided
        // by the test tag.
        runChildren(ctx);
    }
}
