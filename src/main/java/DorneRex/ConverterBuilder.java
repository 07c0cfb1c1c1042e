package DorneRex;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Reads number, date or time text as the connection's locale and settings write it. */
class ConverterBuilder
{
    private final int kind;
    private final Locale locale;
    private boolean lenient;
    private String format;
    private String decimalSeparator;
    private String groupingSeparator;

    /** @param kind java.sql.Types DECIMAL, DATE or TIME: what the text holds */
    ConverterBuilder(int kind, Locale locale)
    {
        this.kind = kind;
        this.locale = locale;
    }

    /** A fresh reader of the same kind and locale. */
    public ConverterBuilder newBuilder()
    {
        // Only kind and locale carry over; lenient, format and the separators start unset.
        return new ConverterBuilder(kind, locale);
    }

    public void setLenient(boolean lenient)
    {
        this.lenient = lenient;
    }

    public void setFormat(String format)
    {
        // An empty format counts as none, so the locale's pattern or the ISO pattern applies.
        this.format = StringUtil.isNullOrEmpty(format) ? null : format;
    }

    public void setDecimalSeparator(String decimalSeparator)
    {
        this.decimalSeparator = decimalSeparator;
    }

    public void setGroupingSeparator(String groupingSeparator)
    {
        this.groupingSeparator = groupingSeparator;
    }

    /** The pattern (the locale's when null) with the separators set, parsing to BigDecimal. */
    static DecimalFormat decimalFormat(String pattern, String decimalSeparator, String groupingSeparator, Locale locale)
    {
        DecimalFormat f = (DecimalFormat) java.text.NumberFormat.getNumberInstance(locale);
        DecimalFormatSymbols symbols = f.getDecimalFormatSymbols();
        // Only the first character of a separator is used; null or empty keeps the locale's.
        if (!StringUtil.isNullOrEmpty(decimalSeparator))
            symbols.setDecimalSeparator(decimalSeparator.charAt(0));
        if (!StringUtil.isNullOrEmpty(groupingSeparator))
            symbols.setGroupingSeparator(groupingSeparator.charAt(0));
        f.setDecimalFormatSymbols(symbols);
        if (pattern != null)
            f.applyPattern(pattern);
        // BigDecimal keeps every digit of a long number, where a double would round it.
        f.setParseBigDecimal(true);
        return f;
    }

    /** The number the text holds; unless lenient, all of the text must be read. */
    BigDecimal parseNumber(String text) throws DatabaseException
    {
        ParsePosition pos = new ParsePosition(0);
        Object n = decimalFormat(format, decimalSeparator, groupingSeparator, locale).parse(text.trim(), pos);
        // Unless lenient, text left after the number fails: "12abc" is an error, but lenient reads
        // 12.
        if (n == null || !lenient && pos.getIndex() < text.trim().length())
            throw new ValueFormatException("Unable to read the number: " + text + ".");
        // The cast holds because decimalFormat sets parsing to BigDecimal.
        return (BigDecimal) n;
    }

    /** The date or time the text holds, in the format or else the ISO pattern of the kind. */
    java.util.Date parseDate(String text) throws DatabaseException
    {
        // Text longer than the 10 characters of yyyy-MM-dd is read as carrying a time too; TIME
        // always uses HH:mm:ss.
        String iso = kind == java.sql.Types.TIME ? "HH:mm:ss" : text.trim().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        SimpleDateFormat f = new SimpleDateFormat(format != null ? format : iso, locale);
        // Non-lenient parsing rejects a field out of range, such as month 13, instead of rolling
        // it into the next year.
        f.setLenient(lenient);
        // Unlike parseNumber, text left after the date is not checked.
        java.util.Date d = f.parse(text.trim(), new ParsePosition(0));
        if (d == null)
            throw new ValueFormatException("Unable to read the date: " + text + ".");
        return d;
    }
}
