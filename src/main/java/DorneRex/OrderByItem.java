/*
 * Pairs an ORDER BY expression with its sort direction, both fixed at construction.
 */
package DorneRex;

/**
 * One ORDER BY entry.
 */
public class OrderByItem {
    private final Expression expression;
    /**
     * True for descending order, false for ascending.
     */
    private final boolean descending;

    public OrderByItem(Expression expression, boolean descending) {
        this.expression = expression;
        this.descending = descending;
    }

    public Expression getExpression() {
        return expression;
    }

    public boolean isDescending() {
        return descending;
    }
}
