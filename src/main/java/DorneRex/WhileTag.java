package DorneRex;

/**
 * rsb:while exp="...": runs its children as long as exp evaluates to "true".
 */
class WhileTag extends LoopTag
{
    static final KeywordSet KEYWORD = new KeywordSet("while", "rsb:while", "api:while", "arc:while");

    WhileTag(QueryNode node) throws TagException
    {
        super(node, KEYWORD, "exp");
        require("exp");
    }

    @Override
    protected void loop(RenderContext ctx) throws DatabaseException
    {
        // exp is evaluated before every round; any value but true, in any case, ends the loop. i
        // counts rounds from 0.
        for (int i = 0; "true".equalsIgnoreCase(eval(ctx, "exp")); i++)
            round(ctx, i, false);
    }
}
