package DorneRex;

/**
 * A parenthesised list of expressions, as in x IN (1, 2).
 */
public class ExpressionList extends Expression {
    private final ObjectList<Expression> items;

    public ExpressionList(ObjectList<Expression> items) {
        this.items = items;
    }

    public ObjectList<Expression> getItems() {
        return items;
    }

    @Override
    public Object clone() {
        // The clone gets a cloned list rather than sharing the original one.
        return new ExpressionList(items.clone());
    }
}
