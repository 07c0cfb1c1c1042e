package DorneRex;

/**
 * SQL handler for executing basic procedures
 */
public class ExecProcedureStatement extends AbstractTableItem {
	private ObjectList<SelectItem> parameters;
	/**
	 * Instantiate a new procedure execution and find the name
	 * @param tokenizer The tokenizer to parse
	 * @param parser The expression parser
	 */
	public ExecProcedureStatement( TokenStream tokenizer, ExpressionParser parser) throws Exception {
  	  super( parser);
      tokenizer.next();
      // parse out the name, which might be qualified with a catalog/schema prefix.
      parseProcedureName( tokenizer);
      // Parse out query parameters.  Either "name = expression" or "expression".
      parseParameters( tokenizer);
	} //end ExecProcedureStatement
	/**
   * Create a new instance for the given expression parser.
   * @param parser The initial query parser.
   */
  public ExecProcedureStatement( ExpressionParser parser) {
    super( parser);
  } //end constructor
	@Override
	public void execute( ExecutionContext tableContext) throws Exception {
	    table.execute( tableContext);
	} //end execute
	@Override
	public ObjectList<SelectItem> getColumns() {
		if( parameters != null) return( parameters);
		else return( super.getColumns());
	} //end getColumns
	@Override
	public Object clone() {
	    // Built with a null parser; copyFrom then fills in the state from this instance.
	    ExecProcedureStatement result = new ExecProcedureStatement( null);
	    result.copyFrom( this);
	    return result;
	} //end clone
	/**
	 * Populate this cloned object with the values from the template.
	 * @param template The TableItem we're copying.
	 */
	@Override
	protected void copyFrom( AbstractTableItem template) {
		super.copyFrom( template);
		ExecProcedureStatement other = (ExecProcedureStatement)template;
	    // The parameter list is cloned so edits to the clone's list do not reach the template.
	    this.parameters = other.parameters == null ? null: (ObjectList<SelectItem>) other.parameters.clone();
	} //end copyFrom
	/**
   * Populate the name property for this instance from the initial query parse.
   * @param tokenizer The active tokenizer
   * @throws Exception
   */
	protected void parseProcedureName(TokenStream tokenizer) throws Exception {
      final String ERROR = "Expected stored procedure name but statement ended prematurely.";
      // parse out the name, which might be qualified with a catalog/schema prefix.
      TableName tableName = QueryParser.parseTableName( tokenizer, session);
      if (StringUtil.isNullOrEmpty( tableName.getName()))
        throw tokenizer.error( ErrorMessages.get( ERROR));
      name  = tableName.getName();
      table = TableName.of( tableName.getCatalog(), tableName.getSchema(), name).build();
	} //end parseProcedureName
	/**
	 * parameters stays null when there are no parameters, so getColumns falls back to the
	 * inherited columns.
	 */
	protected void parseParameters( TokenStream tokenizer) throws Exception {
      if( tokenizer.isAtEnd()) return;
      // Special case, there are no parameters at all, just a function name.
      else if( tokenizer.peek().isEnd()) {
    	  tokenizer.next();
    	  return;
      }//end if consumed end
	  // Parse out the parameter list, constants, expressions, or filter expressions.
	  parameters = new ObjectList<SelectItem>();
      while (! tokenizer.isAtEnd()) {
    	Expression paramName = null;
    	Expression paramValue = null;
    	Token paramToken = tokenizer.peek();
        String binding = null;
        // A bare "?" may be followed by "= value"; then the "?" expression is the name, otherwise
        // it becomes the value.
        if( paramToken.type == TokenType.Parameter) {
          // See if this matches a named binding specifier.
          if( paramToken.matches("?")) {
        	paramName = QueryParser.parseExpression( tokenizer, this);
        	paramValue = parseParameterValue( tokenizer);
        	if( paramValue == null) {
              paramValue = paramName;
              paramName = null;
        	}
          } else {
        	paramName = new LiteralExpression( paramToken.text);
            tokenizer.next();
            paramValue = parseParameterValue( tokenizer);
            // No value given; use the parameter itself as the value.
            if( paramValue == null) {
              filters.add( (LiteralExpression)paramName);
              paramValue = paramName;
              paramName = null;
            } //end if
          }
        // Variable name by itself or equal sign followed by parameter value.
        } else if (paramToken.type == TokenType.Identifier || paramToken.type == TokenType.Keyword) {
        	paramName = new LiteralExpression( paramToken.text);
            binding = paramToken.text;
            tokenizer.next();
            paramValue = parseParameterValue( tokenizer);
            // A bare identifier with no "=" becomes a string value holding its text, with no name.
            if( paramValue == null) {
              paramValue = new LiteralExpression( null, new LiteralValue( ValueType.STRING, binding));
              filters.add( (LiteralExpression)paramValue);
              paramName = null;
            } //end if
        } else {
          // Just a pure value without a specified name.
          if( paramToken.type == TokenType.Number) {
        	paramValue = new LiteralExpression( ValueType.NUMBER, paramToken.text);
          } else if( paramToken.type == TokenType.Bool) {
            paramValue = new LiteralExpression( ValueType.BOOLEAN, paramToken.text);
          } else if( paramToken.type == TokenType.Null) {
            paramValue = new LiteralExpression( LiteralValue.nullValue());
          } else {
            paramValue = new LiteralExpression( ValueType.STRING, paramToken.text);
        	} // End paramValue type.
            filters.add( (LiteralExpression)paramValue);
            tokenizer.next();
        } //end if not identifier
        // Each parameter is stored with its name, or null when positional.
        StringLiteral stringLiteral = new StringLiteral( ( paramName == null ? null:((LiteralExpression)paramName).getName()), paramValue);
        parameters.add( stringLiteral);
        Token nextToken = tokenizer.peek();
        // Any token other than a comma ends the list, even if tokens remain.
        if (nextToken.matches(",")) {
          tokenizer.next();
        } else {
          // No comma: the parameter list is done.
          break;
        } // end if next token isn't a comma and we're done.
      } //end while more tokens to read
	} //end parseParameters
	
    /**
     * Returns null when the next token is not "=", leaving the tokenizer unmoved; otherwise
     * consumes the "=" and one value.
     */
    private Expression parseParameterValue( TokenStream tokenizer) throws Exception {
        Token next = tokenizer.peek();
        Expression result = null;
        // Check for an equal sign.
        if (next.matches("=")) {
          // Consume the equal sign.
          tokenizer.next();
          next = tokenizer.peek();
          // Use an expression as the parameter value.
          if( next.isExpressionStart()) {
            result = QueryParser.parseExpression( tokenizer, this);
          // Or a number.
          } else if (next.type == TokenType.Number) {
            result = new LiteralExpression( ValueType.NUMBER, next.text);
            tokenizer.next();
          // Or null.
          } else if( next.type == TokenType.Null) {
            result = new LiteralExpression( LiteralValue.nullValue());
            tokenizer.next();
          // Or a boolean.
          } else if( next.type == TokenType.Bool) {
            result = new LiteralExpression( ValueType.BOOLEAN, next.text);
            tokenizer.next();
          // Or a simple string.
          } else {
            result = new LiteralExpression( ValueType.STRING, next.text);
            tokenizer.next();
          } //end if constant
        } //end if assigned value
        return result;
    } //end parseParameterValue
} //end class ExecProcedureStatement
