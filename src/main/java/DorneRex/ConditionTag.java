package DorneRex;

/**
 * rsb:if with an expression: the children run when exp evaluates to "true" (for example
 * exp="[x | equals('a')]"), the rsb:else blocks otherwise. An rsb:if with an op... attribute is an
 * rsb:check in operator mode instead.
 */
class ConditionTag extends BlockTag
{
    static final KeywordSet KEYWORD = new KeywordSet("if", "rsb:if", "api:if", "arc:if");

    ConditionTag(QueryNode node) throws TagException
    {
        super(node, KEYWORD, "exp");
        // A missing exp fails when the tag is built, not when it runs.
        require("exp");
    }

    @Override
    protected void run(RenderContext ctx) throws DatabaseException
    {
        // The children run only for "true" in any case; any other result, even an empty one, takes
        // the else branch.
        BaseTag.runBranch(node, ctx, "true".equalsIgnoreCase(eval(ctx, "exp")));
    }
}
