package DorneRex;

/**
 * An operator applied to two operands (a = b, a AND b, a + b, a IN (...), a IS NULL), or to one
 * when the left is null (NOT a, -a).
 */
public class Comparison extends Condition {
    private final Expression left;
    private final String operator;
    private final Expression right;

    public Comparison(Expression left, String operator, Expression right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public Expression getLeft() {
        return left;
    }

    public String getOperator() {
        return operator;
    }

    public Expression getRight() {
        return right;
    }

    /** How tightly the operator binds; higher binds tighter. */
    static int precedence(String operator) {
        // Operators match in any case, so "and" ranks the same as "AND".
        switch (operator.toUpperCase()) {
            case "OR": return 1;
            case "AND": return 2;
            case "NOT": return 3;
            case "+": case "-": case "||": return 5;
            case "*": case "/": case "%": return 6;
            // Comparisons such as =, <, IN and IS land here, between NOT and arithmetic: a + b = c
            // groups as (a + b) = c.
            default: return 4;
        }
    }

    @Override
    public Object clone() {
        // The copy clones both operands, so changing it leaves this tree alone; a null left (unary
        // operator) stays null.
        return new Comparison(left == null ? null : (Expression) left.clone(), operator,
                right == null ? null : (Expression) right.clone());
    }
}
