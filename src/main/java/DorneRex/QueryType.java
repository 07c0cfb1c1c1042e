package DorneRex;

/**
 * The kind of a parsed statement.
 */
public enum QueryType {
    /**
     * The order of the constants fixes ordinal() and compareTo.
     */
    SELECT, INSERT, CREATE, EXECUTE, NATIVE, ROLLBACK, DROP, UNKNOWN
}
