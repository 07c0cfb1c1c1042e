package DorneRex;

/**
 * The default SQL writer that a table item renders itself with.
 */
public class SqlWriter extends SqlGenerator {
    public static SqlWriter create() {
        // Each call returns a new writer, with default quoting and no dialect.
        return new SqlWriter();
    }
}
