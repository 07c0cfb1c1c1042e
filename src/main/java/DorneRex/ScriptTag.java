package DorneRex;

/**
 * rsb:script: a script section; its children run, with its catch and finally blocks as in rsb:try.
 */
class ScriptTag extends SectionTag
{
    static final KeywordSet KEYWORD = new KeywordSet("script", "rsb:script", "api:script", "arc:script");

    ScriptTag(QueryNode node) throws TagException
    {
        super(node, KEYWORD, "");
    }

    @Override
    protected void body(RenderContext ctx) throws DatabaseException
    {
        // Catch and finally handling come from SectionTag.run, which wraps this call.
        runChildren(ctx);
    }
}
