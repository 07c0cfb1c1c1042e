package DorneRex;

/**
 * A parsed SELECT statement; ParserContext holds its parts.
 */
public abstract class SelectStatement extends SqlParserContext {
    protected SelectStatement(ExpressionParser session) {
        super(session);
    }

    /** The FROM table; getTableName is its other name. */
    public TableName getFrom() {
        // Both names give the same getTable result.
        return getTable();
    }

    public TableName getTableName() {
        return getTable();
    }
}
