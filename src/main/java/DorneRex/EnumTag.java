package DorneRex;

import java.util.Vector;

/**
 * rsb:enum: runs its children once per value of a list (list, split by separator, "," by
 * default), of a range ("1..5"), or per attribute of an item (item). In each round the default
 * item holds _index (from 1), _value and, for an item, _attr.
 */
class EnumTag extends LoopTag
{
    static final KeywordSet KEYWORD = new KeywordSet("enum", "rsb:enum", "api:enum", "arc:enum");

    EnumTag(QueryNode node) throws TagException
    {
        super(node, KEYWORD, "list,separator,range,item");
        // At least one source is required. When several are given, item wins over range, and range
        // wins over list.
        if (!attrs.containsKey("list") && !attrs.containsKey("range") && !attrs.containsKey("item"))
            throw new TagException(name, "One of the attributes list, range or item must be specified.", node);
    }

    @Override
    protected void loop(RenderContext ctx) throws DatabaseException
    {
        Vector names = new Vector();
        Vector values = new Vector();
        if (attrs.containsKey("item"))
        {
            ScriptItem source = ctx.findItem(eval(ctx, "item"));
            names.addAll(source.getAttributeNames(null, false));
            for (Object n : names)
                values.add(source.getValue((String) n));
        }
        else if (attrs.containsKey("range"))
        {
            // "3..5" gives 3, 4, 5 and "4" alone gives just 4. When from is greater than to, there
            // are no rounds, and an unparsable "x" gives a single round of 0.
            String[] r = eval(ctx, "range").split("\\.\\.");
            int from = StringUtil.toInt(r[0], 0);
            int to = StringUtil.toInt(r.length > 1 ? r[1] : r[0], from);
            for (int i = from; i <= to; i++)
                values.add(String.valueOf(i));
        }
        else
        {
            String sep = eval(ctx, "separator");
            // An empty separator is passed as null, which leaves splitList to choose the
            // separator.
            values = ScriptFiles.splitList(eval(ctx, "list"), StringUtil.isEmpty(sep) ? null : sep);
        }
        ScriptItem current = ctx.getDefaultItem();
        for (int i = 0; i < values.size(); i++)
        {
            current.setValue("_index", String.valueOf(i + 1));
            current.setValue("_value", (String) values.get(i));
            // _attr is set only for item rounds; with other sources any earlier _attr stays in the
            // default item.
            if (!names.isEmpty())
                current.setValue("_attr", (String) names.get(i));
            // The last argument tells round whether this is the final value.
            round(ctx, i, i == values.size() - 1);
        }
    }
}
