/*
 * Wraps one literal value, with an optional name, quoted flag and hint, as an expression node. The
 * static getters hand out shared null, true and false instances, and clone and withName return
 * those instances themselves rather than copying them. Any other instance is copied by building a
 * fresh named expression and then cloning the held value into it through copyFrom.
 */
package DorneRex;

public final class LiteralExpression extends Expression {

    /**
     * Not final, unlike the other fields, because setValue and copyFrom replace it; null here
     * means no value was set.
     */
    private LiteralValue value;
    private final String name;
    private final boolean quoted;
    private final String hint;

    private final static LiteralExpression NULL_VALUE =
            new LiteralExpression(LiteralValue.nullValue());
    private final static LiteralExpression TRUE_VALUE =
            new LiteralExpression(LiteralValue.trueValue());
    private final static LiteralExpression FALSE_VALUE =
            new LiteralExpression(LiteralValue.falseValue());

    public LiteralExpression(ValueType type, String value) {
        this(null, new LiteralValue(type, value));
    }

    public LiteralExpression(String name) {
        this(name, null);
    }

    public LiteralExpression(LiteralValue value) {
        this(null, value);
    }

    public LiteralExpression(String name, LiteralValue value) {
        this(name, false, value);
    }

    public LiteralExpression(String name, boolean quoted, LiteralValue value) {
        this(name, quoted, value, null);
    }

    public LiteralExpression(String name, boolean quoted, LiteralValue value, String hint) {
        this.value = value;
        this.name = name;
        this.quoted = quoted;
        this.hint = hint;
    }

    public boolean isQuoted() {
        return quoted;
    }

    @Override
    public LiteralValue getValue() {
        // An unset value reads as the null literal, so this cannot tell unset from null; hasValue
        // draws that line.
        if (value == null) {
            return LiteralValue.nullValue();
        } else{
            return value;
        }
    }

    @Override
    public boolean hasValue() {
        return value != null;
    }

    public boolean hasName() {
        return name != null && !name.equals("");
    }

    public String getName() {
        return name;
    }

    /**
     * Null both when nothing is held and when the held value is the null literal; otherwise it is
     * the value's own object.
     */
    public Object getObject() {
        return value != null ? (value.isNull()) ? null : value.getObject() : null;
    }

    public String getString() {
        return value != null ? value.getString((String) null) : null;
    }

    public int getInt() {
        return value != null ? value.getInt() : -99;
    }

    public String formatWithSuffix(ExpressionContext context) {
        // With no parameter format on the context, "?" is used. The suffix drops the name's first
        // character, so a name "@id" gives "id", which is passed as the only format argument.
        String val = StringUtil.valueOrDefault(context.getParameterFormat(), "?");
        String suffix = "";

        if (name != null && name.length() > 0) {
            suffix = name.substring(1);
        }

        return StringUtil.format(val, new String[]{suffix});
    }

    public void setValue(LiteralValue value) {
        this.value = value;
    }

    @Override
    public Object clone() {
        if (this == NULL_VALUE ||
            this == TRUE_VALUE ||
            this == FALSE_VALUE) {
            return this;
        } else {
            LiteralExpression result =
                    new LiteralExpression(name, null);
            result.copyFrom(this);
            return result;
        }
    }
    
    public LiteralExpression withName(String name) {
        if (this == NULL_VALUE ||
            this == TRUE_VALUE ||
            this == FALSE_VALUE) {
            return this;
        } else {
            // Only the new name and a clone of the value carry over to the result; the receiver
            // itself is not changed.
            LiteralExpression result =
                    new LiteralExpression(name, null);
            result.copyFrom(this);
            return result;
        }
    }
   
    @Override
    protected void copyFrom(Expression source) {
        LiteralExpression other = (LiteralExpression) source;
        // The value is cloned rather than shared, so source and copy hold separate value objects;
        // a source that is not a LiteralExpression fails on the cast.
        this.value = (other.value == null) ? null : (LiteralValue) other.value.clone();
    }

    public static LiteralExpression getNullValue() {
        return NULL_VALUE;
    }

    public static LiteralExpression getTrueValue() {
        return TRUE_VALUE;
    }

    public static LiteralExpression getFalseValue() {
        return FALSE_VALUE;
    }
}
