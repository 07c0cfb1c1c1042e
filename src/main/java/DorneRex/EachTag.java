package DorneRex;

import java.util.Collections;
import java.util.Vector;

/**
 * rsb:each item="a,row*": runs its children once per item whose name matches one of the names or
 * glob patterns, in name order, with that item as the default item.
 */
class EachTag extends LoopTag
{
    static final KeywordSet KEYWORD = new KeywordSet("each", "rsb:each", "api:each", "arc:each");

    EachTag(QueryNode node) throws TagException
    {
        super(node, KEYWORD, "item");
        require("item");
    }

    @Override
    protected void loop(RenderContext ctx) throws DatabaseException
    {
        Vector patterns = ScriptFiles.splitList(eval(ctx, "item"), null);
        Vector<String> names = new Vector<>();
        for (String n : ctx.items.keySet())
            for (Object p : patterns)
                if (GlobUtil.matches(n, (String) p) && !names.contains(n))
                    names.add(n);
        // Sorted by name, so neither the order of the patterns nor that of ctx.items matters.
        Collections.sort(names);
        for (int i = 0; i < names.size(); i++)
        {
            ScriptItem previous = ctx.setDefaultItem(ctx.getItem(names.get(i)));
            try
            {
                // The last flag is true only for the final name.
                round(ctx, i, i == names.size() - 1);
            }
            finally
            {
                // finally restores the outer default item even when a round throws.
                ctx.setDefaultItem(previous);
            }
        }
    }
}
