package DorneRex;

/**
 * Base of every node of an expression tree.
 */
public abstract class Expression implements Cloneable, SqlElement {

    /** The expression's constant value; a null literal for an expression that is not a constant. */
    public LiteralValue getValue() {
        // Consistent with hasValue returning false: there is no constant, so the result is a null
        // literal.
        return LiteralValue.nullValue();
    }

    /** The value the expression gives; getValue under the name the #TEMP binder uses. */
    public LiteralValue evaluate() {
        return getValue();
    }

    public boolean hasValue() {
        return false;
    }

    @Override
    public abstract Object clone();

    /**
     * Empty here; clone implementations call it after construction to carry over state that a
     * subclass keeps.
     */
    protected void copyFrom(Expression source) {
    }
}
