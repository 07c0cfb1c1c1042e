/*
 * Rewrites a select-list call of STR_TO_DATE with exactly two arguments into a DATE_FORMAT call
 * with the same arguments, keeping its alias when it has one. rewrite casts without checking, so
 * it relies on canRewrite having accepted the item first.
 */
package DorneRex;

final class DateFormatRewriter
        implements FunctionRewriter
{

    @Override
    public Expression rewrite(SelectItem selectItem)
            throws Exception
    {
        FunctionExpression function = (FunctionExpression)selectItem;
        if(function.hasAlias())
            return new FunctionExpression("DATE_FORMAT", function.getAlias(), function.getArguments());
        else
            return new FunctionExpression("DATE_FORMAT", function.getArguments());
    }

    @Override
    public boolean canRewrite(SelectItem selectItem)
    {
        if(!(selectItem instanceof FunctionExpression))
        {
            return false;
        } else
        {
            FunctionExpression function = (FunctionExpression)selectItem;
            // The name match ignores case; STR_TO_DATE with any other argument count is left
            // unchanged.
            return StringUtil.equalsIgnoreCase("STR_TO_DATE", function.getName()) && 2 == function.getArguments().size();
        }
    }
}
