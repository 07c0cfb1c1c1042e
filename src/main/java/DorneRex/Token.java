package DorneRex;

/**
 * One SQL token. For a string literal the text is its content without quotes; a quoted identifier
 * keeps its quotes (ExpressionParser.getIdentifier removes them).
 */
public class Token {
    public static final Token LEFT_PAREN = new Token(TokenType.Symbol, "(");
    public static final Token RIGHT_PAREN = new Token(TokenType.Symbol, ")");
    public static final Token STATEMENT_END = new Token(TokenType.Symbol, ";");
    /**
     * END has empty text; expect() relies on that to report end of statement.
     */
    public static final Token END = new Token(TokenType.End, "");

    public final TokenType type;
    public final String text;

    public Token(TokenType type, String text) {
        this.type = type;
        this.text = text;
    }

    /** True when the token's text is the given word or symbol, ignoring case; never for a string literal. */
    public boolean matches(String s) {
        // Excluding Text keeps a literal such as 'SELECT' from matching the keyword.
        return type != TokenType.Text && text.equalsIgnoreCase(s);
    }

    public boolean is(String s) {
        return matches(s);
    }

    /** True at the end of the text or of the statement (";"). */
    public boolean isEnd() {
        // Goes by equals, so a string literal ';' is not a statement end.
        return type == TokenType.End || equals(STATEMENT_END);
    }

    /** True when the token starts an expression that is more than a single constant. */
    public boolean isExpressionStart() {
        return type == TokenType.Identifier || type == TokenType.Parameter
                || matches("(") || matches("-") || matches("NOT") || matches("CAST");
    }

    @Override
    public boolean equals(Object o) {
        // Type and text both count, and case matters, unlike matches().
        return o instanceof Token && ((Token) o).type == type && ((Token) o).text.equals(text);
    }

    @Override
    public int hashCode() {
        // Hashing the text alone agrees with equals, since equal tokens have equal text.
        return text.hashCode();
    }
}
