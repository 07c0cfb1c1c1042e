package DorneRex;

import java.math.BigDecimal;

/**
 * A typed constant that keeps its text as parsed.
 */
public class LiteralValue extends Value {
    private ValueType type;
    private String text;

    public LiteralValue(ValueType type, String text) {
        this.type = type;
        this.text = text;
    }

    public static LiteralValue nullValue() {
        return new LiteralValue(ValueType.NULL, null);
    }

    public static LiteralValue trueValue() {
        return new LiteralValue(ValueType.BOOLEAN, "TRUE");
    }

    public static LiteralValue falseValue() {
        return new LiteralValue(ValueType.BOOLEAN, "FALSE");
    }

    public boolean isNull() {
        return type == ValueType.NULL || text == null;
    }

    /** The value as a Java object: a BigDecimal for a number, a Boolean, a String, or null. */
    public Object getObject() {
        if (isNull()) {
            return null;
        } else if (type == ValueType.NUMBER) {
            return new BigDecimal(text);
        } else if (type == ValueType.BOOLEAN) {
            return Boolean.valueOf(text);
        }
        return text;
    }

    public String getString(String defaultValue) {
        return isNull() ? defaultValue : text;
    }

    public int getInt() {
        return isNull() ? 0 : new BigDecimal(text).intValue();
    }

    @Override
    public ValueType getType() {
        return type;
    }

    @Override
    public boolean isCacheable() {
        return true;
    }

    @Override
    protected void copyFrom(Value other) {
        this.type = other.getType();
        this.text = ((LiteralValue) other).text;
    }

    @Override
    public Object clone() {
        LiteralValue copy = new LiteralValue(null, null);
        copy.copyFrom(this);
        return copy;
    }
}
