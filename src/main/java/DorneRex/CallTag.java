package DorneRex;

import java.util.Map;
import java.util.Vector;

/**
 * rsb:call op="name": runs the operation registered under the name and then its children once per
 * row it pushed. Inputs are the attributes of the items named by in (or input) and every other
 * attribute of the tag. Each row becomes the default item, or the item named by out (or output).
 */
class CallTag extends LoopTag
{
    static final KeywordSet KEYWORD = new KeywordSet("call", "rsb:call", "api:call", "arc:call");

    CallTag(QueryNode node) throws TagException
    {
        super(node, KEYWORD, null);
        require("op");
    }

    @Override
    protected void loop(RenderContext ctx) throws DatabaseException
    {
        ValueMap inputs = ctx.newValues();
        // When in is given, input is ignored even if in evaluates to null.
        String in = attrs.containsKey("in") ? eval(ctx, "in") : eval(ctx, "input");
        for (Object itemName : ScriptFiles.splitList(in, null))
        {
            ScriptItem source = ctx.getItem((String) itemName);
            // A missing input item fails before the operation runs.
            if (source == null)
                throw new TagException(name, "Item " + itemName + " used as an input item does not exist.", node);
            for (Object attr : source.getAttributeNames(null, false))
            {
                Vector values = source.getValues((String) attr, false);
                // One value is stored alone, several as the Vector; a later item overwrites a
                // same-named attribute.
                inputs.put((String) attr, values.size() == 1 ? values.get(0) : values);
            }
        }
        // Put after the items' values, so tag attributes override them.
        for (Map.Entry<String, ValueExpression> e : attrs.entrySet())
            if (!e.getKey().matches("op|in|input|out|output"))
                inputs.put(e.getKey(), e.getValue().evaluate(ctx));
        String out = attrs.containsKey("out") ? eval(ctx, "out") : eval(ctx, "output");
        Vector<ConnectionProperties> rows = ctx.invoke(eval(ctx, "op"), inputs, null, null, null);
        for (int i = 0; i < rows.size(); i++)
        {
            // The row's item name is empty when out is not given.
            ScriptItem row = ScriptItem.from(out == null ? "" : out, rows.get(i));
            ScriptItem previous = null;
            // With out, the last row stays in ctx.items after the loop.
            if (out != null)
                ctx.items.put(out, row);
            else
                previous = ctx.setDefaultItem(row);
            try
            {
                // With zero rows the children never run; the last row gets true.
                round(ctx, i, i == rows.size() - 1);
            }
            finally
            {
                // Restores the earlier default item even when a round throws.
                if (out == null)
                    ctx.setDefaultItem(previous);
            }
        }
    }
}
