package DorneRex;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;

/**
 * A point in time, kept to the millisecond, that formats itself in UTC or, when it is local, in the
 * machine's time zone.
 */
public class Clock implements Comparable<Clock>
{
    private final long millis;
    /**
     * When true, fields and format use the machine's time zone; when false, they use UTC.
     */
    private final boolean local;

    private Clock(long millis, boolean local)
    {
        this.millis = millis;
        this.local = local;
    }

    /** The instant of the timestamp, local. */
    public Clock(java.sql.Timestamp timestamp)
    {
        // getTime keeps whole milliseconds; any finer part of the nanos is dropped.
        this(timestamp.getTime(), true);
    }

    @Override
    public int compareTo(Clock other)
    {
        // Orders by instant alone. Two Clocks at one instant compare equal whatever their local
        // flag.
        return Long.compare(millis, other.millis);
    }

    /** The current time, in UTC. */
    public static Clock now()
    {
        return new Clock(System.currentTimeMillis(), false);
    }

    /** The current time; the same as now. */
    public static Clock getInstance()
    {
        return now();
    }

    /** The time the given number of seconds after the epoch. */
    public static Clock of(long epochSeconds, boolean local)
    {
        // The product wraps for more than Long.MAX_VALUE / 1000 seconds.
        return new Clock(epochSeconds * 1000L, local);
    }

    /** The time the given number of milliseconds after the epoch. */
    public static Clock atTime(long epochMillis, boolean local)
    {
        return new Clock(epochMillis, local);
    }

    public long toMillis()
    {
        return millis;
    }

    /** The same as toMillis. */
    public long currentTimeMillis()
    {
        return millis;
    }

    /**
     * Formats the time with a java.time pattern, such as "yyyyMMdd'T'HHmmss'Z'".
     */
    public String format(String pattern)
    {
        // With millis 0 and local false, the pattern above gives 19700101T000000Z.
        ZoneId zone = local ? ZoneId.systemDefault() : ZoneOffset.UTC;
        return DateTimeFormatter.ofPattern(pattern).format(Instant.ofEpochMilli(millis).atZone(zone));
    }

    /** yyyy-MM-dd, optionally followed by a space or T and HH:mm[:ss[.fraction]]. */
    private static final DateTimeFormatter PARSER = new DateTimeFormatterBuilder()
            .append(DateTimeFormatter.ISO_LOCAL_DATE)
            .optionalStart().appendLiteral(' ').optionalEnd()
            .optionalStart().appendLiteral('T').optionalEnd()
            .optionalStart().append(DateTimeFormatter.ISO_LOCAL_TIME).optionalEnd()
            .toFormatter();

    /**
     * The date or date and time the text gives, such as "2020-01-02" or "2020-01-02 10:30:00", in
     * UTC; an error for text that is neither.
     */
    public static Clock parse(String text) throws DatabaseException
    {
        try
        {
            // The space and the T are each optional, so text with both or neither between date and
            // time also parses.
            TemporalAccessor t = PARSER.parse(text.trim());
            // Without a time part the hour is unsupported and midnight is taken: "2020-01-02"
            // gives 1577923200000 ms.
            LocalTime time = t.isSupported(ChronoField.HOUR_OF_DAY) ? LocalTime.from(t) : LocalTime.MIDNIGHT;
            // The text is read as UTC, not in the machine's zone, and the result is not local.
            return new Clock(LocalDate.from(t).atTime(time).toInstant(ZoneOffset.UTC).toEpochMilli(), false);
        }
        catch (RuntimeException e)
        {
            // A null text also ends here, because trim's NullPointerException is a
            // RuntimeException.
            throw new DatabaseException("'" + text + "' is not a date or time.");
        }
    }

    private ZonedDateTime fields()
    {
        return Instant.ofEpochMilli(millis).atZone(local ? ZoneId.systemDefault() : ZoneOffset.UTC);
    }

    public int getHour()
    {
        return fields().getHour();
    }

    public int getMinute()
    {
        return fields().getMinute();
    }

    public int getSecond()
    {
        return fields().getSecond();
    }

    public int getNanosecond()
    {
        // The precision is milliseconds, so this is always a multiple of 1,000,000.
        return fields().getNano();
    }
}
