/*
 * Wraps the LocalDate of a java.sql.Date, so ordering and the yyyy-MM-dd text both come from
 * LocalDate.
 */
package DorneRex;

import java.time.LocalDate;

/**
 * A calendar date without a time, ordered by the date.
 */
public class DateStamp implements Comparable<DateStamp>
{
    private final LocalDate date;

    private DateStamp(LocalDate date)
    {
        this.date = date;
    }

    public static DateStamp fromDate(java.sql.Date date)
    {
        return new DateStamp(date.toLocalDate());
    }

    @Override
    public int compareTo(DateStamp other)
    {
        // A null other throws NullPointerException.
        return date.compareTo(other.date);
    }

    @Override
    public String toString()
    {
        return date.toString();
    }
}
