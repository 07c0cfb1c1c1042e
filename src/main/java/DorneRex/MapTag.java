package DorneRex;

/**
 * rsb:map from="a" to="b" [map="x=y,z=w"]: copies the attributes of item a to item b, all of
 * them or, with map, each source attribute to the target name.
 */
class MapTag extends BlockTag
{
    static final KeywordSet KEYWORD = new KeywordSet("map", "rsb:map", "api:map", "arc:map");

    MapTag(QueryNode node) throws TagException
    {
        super(node, KEYWORD, "from,to,map");
        // Only to is required here.
        require("to");
    }

    @Override
    protected void run(RenderContext ctx) throws DatabaseException
    {
        ScriptItem from = itemOf(ctx, eval(ctx, "from"));
        ScriptItem to = itemOf(ctx, eval(ctx, "to"));
        if (!attrs.containsKey("map"))
        {
            to.addFrom(from);
            return;
        }
        for (Object pair : ScriptFiles.splitList(eval(ctx, "map"), null))
        {
            String[] p = ((String) pair).split("=", 2);
            // A pair without "=" copies the attribute to the same name.
            String target = p.length > 1 ? p[1].trim() : p[0].trim();
            // A source attribute that is missing leaves the target as it is rather than clearing
            // it.
            if (from.getValues(p[0].trim(), false) == null)
                continue;
            // The target's old values are removed first, so the copy replaces them rather than
            // adding to them.
            to.remove(target);
            for (Object v : from.getValues(p[0].trim(), false))
                to.addValue(target, (String) v);
        }
    }
}
