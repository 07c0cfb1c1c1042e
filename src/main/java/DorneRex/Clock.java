package DorneRex;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * A point in time, kept to the millisecond, that formats itself in UTC or, when it is local, in the
 * machine's time zone.
 */
public class Clock
{
    private final long millis;
    private final boolean local;

    private Clock(long millis, boolean local)
    {
        this.millis = millis;
        this.local = local;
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
        ZoneId zone = local ? ZoneId.systemDefault() : ZoneOffset.UTC;
        return DateTimeFormatter.ofPattern(pattern).format(Instant.ofEpochMilli(millis).atZone(zone));
    }
}
