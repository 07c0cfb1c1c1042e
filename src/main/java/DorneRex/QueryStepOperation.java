/*
 * A query step with nothing to reset whose one-argument transform returns its input unchanged.
 * execute passes the current request and a new StatementExecution to the two-argument transform,
 * stores the outcome in result, and submits it with tableName and maxResults.
 */
package DorneRex;

class QueryStepOperation extends QueryStepBase {

  @Override
  protected void reset() throws Exception {
  }

  @Override
  protected ColumnRequest transform( ColumnRequest source ) throws Exception {
    return source;
  }

  @Override
  public ColumnRequest execute() throws Exception {
    result = transform(getRequest(), new StatementExecution(super.database, statement, null, null));
    return getRequest().submit(result, tableName, maxResults);
  }
}
