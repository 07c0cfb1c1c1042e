/*
 * Parses a NativeExecute statement from a token stream, keeping everything after the keyword as
 * one raw text, and carries that text through cloning.
 */
package DorneRex;

public class NativeExecuteStatement extends AbstractTableItem
{
    private String nativeStatement;
    public NativeExecuteStatement(ExpressionParser cparser)
    {
        super(cparser);
    }

    public NativeExecuteStatement(TokenStream stream, ExpressionParser cparser) throws Exception
    {
        super(cparser);

        stream.expect("NativeExecute");

        // The rest of the statement is taken as a single token; if nothing follows the keyword,
        // parsing fails.
        Token token = stream.readRemainder();

        if (token.isEnd())
        {
            throw ParserErrors.create("Expected a native statement after 'NativeExecute', but statement ended prematurely.");
        }

        this.nativeStatement = token.text;

        // Look for the end of the statement
        token = stream.next();
        // After the text, only the end of the stream or a statement-end token is accepted;
        // anything else is reported by its text.
        if (!stream.isAtEnd() && !token.equals(Token.STATEMENT_END))
        {
            throw ParserErrors.create("Unexpected token encountered: [{0}].", token.text);
        }
    }

    public String getNativeStatement()
    {
        return nativeStatement;
    }

    @Override
    public void execute(ExecutionContext sessionContext) throws Exception
    {

    }

    @Override
    public Object clone()
    {
        // The clone is built without a parser, then copyFrom copies the base fields and the native
        // statement text.
        NativeExecuteStatement retval = new NativeExecuteStatement(null);
        retval.copyFrom(this);
        return retval;
    }

    @Override
    protected void copyFrom(AbstractTableItem other)
    {
        super.copyFrom(other);
        NativeExecuteStatement stmt = (NativeExecuteStatement) other;
        this.nativeStatement = stmt.getNativeStatement();
    }

}
