package DorneRex;

/**
 * Runs a sequence of {@link SqlStatement}s one after another.
 */
public class MultiStatement extends SqlStatement {
  /** The statements this multiStatement is processing **/
  private SqlStatement[] statements;
  /** Results for the Statements currently being processed **/
  private ColumnRequestAdapter resultSet;
  /** Index of the current statement */
  private int index = -1;
  /**
   * Get the statement ready for processing
   * @param properties The driver properties we are using.
   * @param statements The array of statements to be executed.
   */
  public MultiStatement( PropertyProvider properties, SqlStatement[] statements) throws Exception {
    // index starts at 0 so the first statement is current without calling advance.
    this.properties = properties;
    this.statements = statements;
    resultSet = null;
    index = 0;
    SqlStatement first = currentStatement();
    if( first != null) {
      metadata = first.getMetadata();
      resultType = first.getResultType();
      commandText = first.getCommandText();
    } //end if first statement
  } //end constructor
  /**
   * Attempt to advance to the next statement, taking over its state.
   * @return false if there are no more statements, true if sucessful
   */
  public boolean advance() {
	  //advances to next statement
      ++index;
      // reached end of statement list
      if ( index <= -1 || index >= statements.length) {
        // no more statements to process
        metadata = null;
        // mark as finished
        index = -2;
        return( false);
      //if there are more statement to process
      } else {
        SqlStatement current = currentStatement();
        metadata = current.getMetadata();
        resultType = current.getResultType();
        commandText = current.getCommandText();
        return true;
      } //end if
  } //end advance
  /**
   * Get the sub-statement that should be executed next.
   * @return Next statement in the sequence or null if there are no more statements left.
   */
 public SqlStatement currentStatement() {
    if( statements == null) return( null);
    else if( index < statements.length && index >=0) {
      return statements[ index];
    } //end if more statements.
    return( null);
 } //end currentStatement
 /** Executes the current statement. **/
 @Override
 public ColumnRequest execute( ParameterList parameters) throws Exception {
    this.parameters = parameters;
    SqlStatement current = currentStatement();
    if( current == null) throw ErrorFactory.create( ErrorType.STMT, "No statement to execute.");
    ColumnRequest underlyingResult = current.execute( this.parameters);
    // The adapter is kept in resultSet; getResultSet still returns null.
    return resultSet = new ColumnRequestAdapter( this, underlyingResult);
  } //end execute
 @Override
 public int getFlags() {
    int result = 0;
    if( this.statements != null) {
      for( SqlStatement curStmt : this.statements) {
        result |= curStmt.getFlags();
      }
    } //end if
    return result;
  } //end getFlags
  /**
   * Closes all statements, rethrowing the first error once all are closed.
   */
  @Override
  public void closeAll() throws Exception {
    Exception firstError = null;
    if( statements != null) {
      for( SqlStatement curStmt : statements) {
        try {
          curStmt.closeAll();
        } catch( Exception oops) {
          if( firstError == null) {
            firstError = oops;
          } //end if first error
        }
      } //end for each statement
      index = -1;
      statements = null;
      metadata = null;
    } //end if statements have been set.
    if( firstError != null) throw firstError;
  } //end closeAll
  /**
   * Always returns null.
   */
 @Override
 public ColumnRequest getResultSet() throws Exception { return null; }
} //end class MultiStatement
