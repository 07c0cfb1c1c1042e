/*
 * Value holding an unevaluated Expression. It is never cacheable, reports the default value type
 * and ignores copyFrom. clone wraps a clone of the expression in a new instance.
 */
package DorneRex;

public final class WrappedValue extends Value {

    private final Expression wrapped;

    public WrappedValue(Expression wrapped) {
        this.wrapped = wrapped;
    }

    public Expression getWrapped() {
        return wrapped;
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    protected void copyFrom(Value other) {

    }

    @Override
    public ValueType getType() {
        return ValueType.getDefault();
    }

    @Override
    public Object clone() {
        return new WrappedValue((Expression) wrapped.clone());
    }
}
