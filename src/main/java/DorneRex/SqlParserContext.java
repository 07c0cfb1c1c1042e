package DorneRex;

/**
 * A table item that expressions are parsed for: a SELECT statement.
 */
public abstract class SqlParserContext extends AbstractTableItem {
    protected SqlParserContext(ExpressionParser session) {
        // This only hands the session to AbstractTableItem; subclasses hold the statement itself.
        super(session);
    }
}
