package DorneRex;

/**
 * Base of the values held in a parse tree.
 */
public abstract class Value implements Cloneable {

    public abstract boolean isCacheable();

    protected abstract void copyFrom(Value other);

    public abstract ValueType getType();

    /**
     * Redeclared without a checked exception, so callers need not catch
     * CloneNotSupportedException.
     */
    @Override
    public abstract Object clone();
}
