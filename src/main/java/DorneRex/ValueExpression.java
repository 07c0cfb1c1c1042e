package DorneRex;

/**
 * A value template under the name the tags use.
 */
class ValueExpression extends StringTemplate
{
    ValueExpression(String source, QueryNode node) throws TagException
    {
        super(source, node);
    }

    /**
     * True when the value has no formatters, so it is the same in every context.
     */
    boolean isConstant()
    {
        // A template without formatters counts as constant.
        return !isFormatted();
    }
}
