package DorneRex;

import java.util.Vector;

/**
 * One "[...]" part of a value template: an attribute value (name, of item or of the default item)
 * or a function call (kind 1), passed through each evaluator in turn.
 */
class Formatter
{
    int kind;
    StringTemplate name;
    StringTemplate item;
    Vector parameters = new Vector();

    String evaluate(RenderContext ctx, QueryNode node) throws DatabaseException
    {
        String value;
        int first = 0;
        // parameters[0] computes the value from the name, and the remaining evaluators only
        // transform it, so the loop starts at 1.
        if (kind == 1)
        {
            value = ((Evaluator) parameters.get(0)).call(name.evaluate(ctx), ctx);
            first = 1;
        }
        else
        {
            // A missing item or attribute gives null, which is still passed through the
            // evaluators.
            ScriptItem source = item == null ? ctx.getDefaultItem() : ctx.getItem(item.evaluate(ctx));
            value = source == null ? null : source.getValue(name.evaluate(ctx));
        }
        for (int i = first; i < parameters.size(); i++)
            value = ((Evaluator) parameters.get(i)).apply(value, ctx);
        return value;
    }
}
