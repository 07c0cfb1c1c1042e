package DorneRex;

/**
 * A select-list item computed by an expression, such as a + 1 AS b.
 */
public class ExpressionItem extends SelectItem {
    private final Expression expression;

    public ExpressionItem(Expression expression) {
        super(null, null, false);
        this.expression = expression;
    }

    @Override
    public Expression getExpression() {
        return expression;
    }

    @Override
    public Object clone() {
        ExpressionItem copy = new ExpressionItem((Expression) expression.clone());
        // The clone gets its own copy of the expression rather than sharing it, and copyFrom then
        // brings over the inherited item state.
        copy.copyFrom(this);
        return copy;
    }
}
