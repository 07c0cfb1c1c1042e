package DorneRex;

/**
 * The type of a literal value.
 */
public enum ValueType {
    /**
     * DATETIME is the only type TimestampFormats gives a pattern of its own.
     */
    STRING, NUMBER, BOOLEAN, NULL, UNKNOWN, DATETIME;

    public static ValueType getDefault() {
        return UNKNOWN;
    }
}
