/*
 * Reads one statement for each parseStatement call from a shared token stream, choosing the parser
 * by the first token and consuming the ";" that ends it. A caller loops while tokens remain,
 * taking one table item per call. The expression parser given at construction is passed to every
 * statement parser.
 */
package DorneRex;

/**
 * Parses statements one after another, each by its first keyword: SELECT, INSERT, EXEC[UTE],
 * CREATE [LOCAL|DERIVED] VIEW, NativeExecute, ROLLBACK and DROP; a statement ends with ";" or
 * the end of the text.
 */
public class SqlParser {
    private final TokenStream tokens;
    private final ExpressionParser session;

    public SqlParser(TokenStream tokens, ExpressionParser session) {
        this.tokens = tokens;
        // A missing session is replaced, so the statement parsers always receive one.
        this.session = session != null ? session : new ExpressionParser();
    }

    public AbstractTableItem parseStatement() throws Exception {
        Token first = tokens.peek();
        // A Text token gets the keyword "", which no case matches, so it is rejected by the
        // default branch.
        String keyword = first.type == TokenType.Text ? "" : first.text.toUpperCase();
        AbstractTableItem item;
        switch (keyword) {
            case "SELECT": item = QueryParser.parseSelect(tokens, session); break;
            case "CACHE":
                // CACHE is consumed, the SELECT after it is parsed, and the item's names are
                // marked with "CACHE".
                tokens.next();
                item = QueryParser.parseSelect(tokens, session);
                item.getNames().add("CACHE");
                break;
            case "INSERT": item = QueryParser.parseInsert(tokens, session); break;
            case "EXEC": case "EXECUTE": item = new ExecProcedureStatement(tokens, session); break;
            case "CREATE": item = new ViewDefinition(tokens, session); break;
            case "NATIVEEXECUTE": item = new NativeExecuteStatement(tokens, session); break;
            case "ROLLBACK": item = new RollbackStatement(tokens, session); break;
            case "DROP": item = new NamedTypeRef(tokens, session); break;
            default: throw ExpressionParser.unexpected(first);
        }
        // A trailing ";" is consumed. Without one, the stream must be at its end or its last token
        // must be ";"; otherwise, as in "SELECT 1 SELECT 2", the next token is reported as
        // unexpected.
        if (tokens.peek().equals(Token.STATEMENT_END)) {
            tokens.next();
        } else if (!tokens.isAtEnd() && !Token.STATEMENT_END.equals(tokens.getLast())) {
            throw ExpressionParser.unexpected(tokens.peek());
        }
        return item;
    }
}
