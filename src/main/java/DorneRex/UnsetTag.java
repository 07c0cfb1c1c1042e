/*
 * Resolves the item and the attribute name through SetTag.target, then removes that name from the
 * resolved item.
 */
package DorneRex;

/**
 * rsb:unset attr="[item.]name": removes the attribute from the item.
 */
class UnsetTag extends BlockTag
{
    static final KeywordSet KEYWORD = new KeywordSet("unset", "rsb:unset", "api:unset", "arc:unset");

    UnsetTag(QueryNode node) throws TagException
    {
        super(node, KEYWORD, "attr,item");
        require("attr");
    }

    @Override
    protected void run(RenderContext ctx) throws DatabaseException
    {
        // The returned pair holds the item first and the name second.
        Object[] t = SetTag.target(this, ctx);
        ((ScriptItem) t[0]).remove((String) t[1]);
    }
}
