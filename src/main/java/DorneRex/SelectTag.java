/*
 * Evaluates the value attribute once and tests it against the case children in document order. The
 * first match runs and returns. Default children run only when no case matched.
 */
package DorneRex;

/**
 * rsb:select value="...": runs the first rsb:case child that matches the value, else its
 * rsb:default children.
 */
class SelectTag extends BlockTag
{
    static final KeywordSet KEYWORD = new KeywordSet("select", "rsb:select", "api:select", "arc:select");

    SelectTag(QueryNode node) throws TagException
    {
        super(node, KEYWORD, "value");
        require("value");
    }

    @Override
    protected void run(RenderContext ctx) throws DatabaseException
    {
        // A null value is compared as the empty string.
        String value = StringUtil.asString(eval(ctx, "value"));
        for (Object o : node.getChildren())
        {
            Object st = ((QueryNode) o).userData;
            if (st instanceof CaseCondition && ((CaseCondition) st).matches(value == null ? "" : value, ctx))
            {
                ((CaseCondition) st).process(ctx);
                return;
            }
        }
        // Every default child runs, not only the first one.
        for (Object o : node.getChildren())
            if (((QueryNode) o).userData instanceof DefaultTag)
                ((DefaultTag) ((QueryNode) o).userData).process(ctx);
    }
}
