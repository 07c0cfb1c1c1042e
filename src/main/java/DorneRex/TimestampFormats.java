package DorneRex;

/**
 * The java.time patterns date and time values are written in.
 */
public class TimestampFormats {
    private final String datetime;
    private final String timestamp;
    private final String date;
    private final String time;

    public TimestampFormats(String datetime, String timestamp, String date, String time) {
        this.datetime = datetime;
        this.timestamp = timestamp;
        this.date = date;
        this.time = time;
    }

    /** The pattern for a value of the type: the datetime one for DATETIME, else the timestamp one. */
    public String getPattern(ValueType type) {
        // Every type but DATETIME, STRING and UNKNOWN included, gets the timestamp pattern; date
        // and time patterns are asked for separately.
        return type == ValueType.DATETIME ? datetime : timestamp;
    }

    public String getDatePattern() {
        return date;
    }

    public String getTimePattern() {
        return time;
    }
}
