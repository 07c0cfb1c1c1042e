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
        // A null text counts as null whatever the type, so a NUMBER with no text never reaches
        // BigDecimal.
        return type == ValueType.NULL || text == null;
    }

    /** The value as a Java object: a BigDecimal for a number, a Boolean, a String, or null. */
    public Object getObject() {
        if (isNull()) {
            return null;
        } else if (type == ValueType.NUMBER) {
            // Text that is not a number throws NumberFormatException.
            return new BigDecimal(text);
        } else if (type == ValueType.BOOLEAN) {
            // Boolean.valueOf ignores case, and any text other than "true" gives false.
            return Boolean.valueOf(text);
        }
        return text;
    }

    public String getString(String defaultValue) {
        return isNull() ? defaultValue : text;
    }

    /** The value as parsed: its text. */
    public Object getRawValue() {
        // The text is never converted, so a NUMBER is returned as a String.
        return text;
    }

    public Object getValue() {
        return getRawValue();
    }

    /**
     * A bound Java value in its stored form: a number as plain text (in the format when one is
     * given, with the settings' separators), a date or time as ISO text, anything else as it is.
     */
    public static Object fromObject(Object value, String format, ConnectionSettings settings, java.util.Locale locale) {
        if (value instanceof Number) {
            // Going through the text keeps the digits the number prints: the Double 1.0E10 gives
            // "10000000000". NaN and infinities throw NumberFormatException.
            return format == null ? new BigDecimal(value.toString()).toPlainString()
                    : ConverterBuilder.decimalFormat(format, settings.decimalSeparator, settings.groupingSeparator, locale).format(value);
        }
        // Dates and Booleans become their toString text; any other value, a String included,
        // passes through unchanged.
        return value instanceof java.util.Date || value instanceof Boolean ? value.toString() : value;
    }

    /** The literal's text for storage; a number in the format when one is given. */
    public String format(String format, java.util.Locale locale) {
        // No separators are passed here, unlike fromObject; text that is not a number is returned
        // as it is.
        return format == null || type != ValueType.NUMBER || isNull() ? getString(null)
                : ConverterBuilder.decimalFormat(format, null, null, locale).format(new BigDecimal(text));
    }

    /** What tells how the value is written: its type. */
    public ValueType getOptions() {
        return type;
    }

    /**
     * Writes a date or time value (a java.util.Date, a Clock or the text of one) in the pattern
     * the formats give for the type; nullText for null.
     */
    public static String format(Object value, String nullText, TimestampFormats formats, ValueType type) throws DatabaseException {
        if (value == null) {
            return nullText;
        }
        // A Date is taken by its milliseconds, and any value other than a Clock is parsed from its
        // text.
        Clock clock = value instanceof java.util.Date ? Clock.atTime(((java.util.Date) value).getTime(), true)
                : value instanceof Clock ? (Clock) value : Clock.parse(value.toString());
        return clock.format(formats.getPattern(type));
    }

    public int getInt() {
        // intValue drops the fraction and keeps only the low 32 bits on overflow: "3.9" gives 3.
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
        // Throws ClassCastException when the other value is not a LiteralValue.
        this.text = ((LiteralValue) other).text;
    }

    @Override
    public Object clone() {
        // The nulls are overwritten at once by copyFrom.
        LiteralValue copy = new LiteralValue(null, null);
        copy.copyFrom(this);
        return copy;
    }
}
