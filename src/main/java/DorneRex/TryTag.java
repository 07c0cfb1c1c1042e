package DorneRex;

/**
 * rsb:try: runs its children; errors go to its catch blocks, and its finally block runs in any case.
 */
class TryTag extends SectionTag
{
    static final KeywordSet KEYWORD = new KeywordSet("try", "rsb:try", "api:try", "arc:try");

    TryTag(QueryNode node) throws TagException
    {
        super(node, KEYWORD, "");
    }

    @Override
    protected void body(RenderContext ctx) throws DatabaseException
    {
        // Only the children run here; this class adds no catch or finally logic of its own.
        runChildren(ctx);
    }
}
