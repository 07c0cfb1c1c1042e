package DorneRex;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.sql.Types;

/** Turns literal text aimed at a number, date or time column into the column's canonical text. */
class ValueConverter
{
    private final ConverterBuilder number;
    private final ConverterBuilder date;
    private final ConverterBuilder time;
    private final int sqlType;
    private final int scale;

    public ValueConverter(ConverterBuilder number, ConverterBuilder date, ConverterBuilder time, int sqlType, int scale)
    {
        this.number = number;
        this.date = date;
        this.time = time;
        this.sqlType = sqlType;
        this.scale = scale;
    }

    /** A number literal's text: a DECIMAL gets the column's scale; other columns keep the text. */
    public String formatNumber(String text)
    {
        // HALF_UP at the column's scale: with scale 2, "1.005" gives 1.01 and "2" gives 2.00. Text
        // that is no number throws NumberFormatException.
        return sqlType == Types.DECIMAL ? new BigDecimal(text).setScale(scale, RoundingMode.HALF_UP).toPlainString() : text;
    }

    /** A string literal read as the locale and settings write a value of the column's type. */
    public String formatValue(String text) throws DatabaseException
    {
        switch (sqlType)
        {
            // Whatever the input form, the date is written as yyyy-MM-dd.
            case Types.DATE: return new SimpleDateFormat("yyyy-MM-dd").format(date.parseDate(text));
            case Types.TIME: return new SimpleDateFormat("HH:mm:ss").format(time.parseDate(text));
            // TIMESTAMP reads through the date builder, not the time one.
            case Types.TIMESTAMP: return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date.parseDate(text));
            // Other types read as a number and then pass formatNumber, so a DECIMAL gets its
            // scale.
            default: return formatNumber(number.parseNumber(text).toPlainString());
        }
    }
}
