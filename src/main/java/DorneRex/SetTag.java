package DorneRex;

/**
 * rsb:set attr="[item.]name" value="...": sets the attribute on the item (item, or the part of
 * attr before the first '.', or the default item).
 */
class SetTag extends BlockTag
{
    static final KeywordSet KEYWORD = new KeywordSet("set", "rsb:set", "api:set", "arc:set");

    SetTag(QueryNode node) throws TagException
    {
        super(node, KEYWORD, "attr,value,item");
        require("attr");
    }

    /** The item and attribute name that attr and item name. */
    static Object[] target(BlockTag tag, RenderContext ctx) throws DatabaseException
    {
        String attr = tag.eval(ctx, "attr");
        String item = tag.eval(ctx, "item");
        // Only a dot after the first character splits attr. When item is given, attr is used
        // whole, dots included.
        int dot = attr.indexOf('.');
        if (item == null && dot > 0)
        {
            // For attr="row.name" and no item, the item is "row" and the attribute is "name".
            item = attr.substring(0, dot);
            attr = attr.substring(dot + 1);
        }
        return new Object[] { itemOf(ctx, item), attr };
    }

    @Override
    protected void run(RenderContext ctx) throws DatabaseException
    {
        Object[] t = target(this, ctx);
        String value = eval(ctx, "value");
        ((ScriptItem) t[0]).setValue((String) t[1], value == null ? "" : value);
    }
}
