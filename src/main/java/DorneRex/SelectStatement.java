package DorneRex;

/**
 * A parsed SELECT statement; ParserContext holds its parts.
 */
public abstract class SelectStatement extends SqlParserContext {
    protected SelectStatement(ExpressionParser session) {
        super(session);
    }
}
