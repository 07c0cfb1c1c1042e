package DorneRex;

public class RollbackStatement extends AbstractTableItem {

	public RollbackStatement(ExpressionParser exprParser) {
		super(exprParser);
	}

	public RollbackStatement(TokenStream tokenStream, ExpressionParser exprParser)
			throws Exception {

		super(exprParser);

		tokenStream.expect("ROLLBACK");

		// After ROLLBACK, either the end or a single identifier followed by the end is accepted;
		// anything else is a syntax error.
		Token t = tokenStream.next();

		// ROLLBACK [identifier]
		if (!t.isEnd()) {
			identifier = t.text;

			t = tokenStream.next();
			if (!t.isEnd()) {
				throw ParserErrors.create(
						"Unexpected token encountered: [{0}].", t.text);
			}
		}

	}

	private String identifier;

	public String getIdentifier() {
		return this.identifier;
	}

	// Executing a ROLLBACK statement does nothing.
	@Override
	public void execute(ExecutionContext context) throws Exception {

	}

	// Clones the current parse scope.
	@Override
	public Object clone() {

		// Built with a null expression parser; copyFrom then fills in the state.
		RollbackStatement statement = new RollbackStatement(null);
		statement.copyFrom(this);
		return statement;
	}

	// Copies the content of another parse scope into this one.
	@Override
	protected void copyFrom(AbstractTableItem source) {

		super.copyFrom(source);
		// The source has to be a RollbackStatement, or the cast fails.
		this.identifier = ((RollbackStatement) source)
				.getIdentifier();
	}

}
