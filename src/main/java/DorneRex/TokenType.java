package DorneRex;

/**
 * The kind of a SQL token.
 */
public enum TokenType {
    /**
     * Text is a string literal without its quotes; End is the end of input.
     */
    Identifier, Keyword, Number, Text, Parameter, Bool, Null, Symbol, End
}
