/*
 * Prepares the query text and parameters as a statement execution, keeps it in execution, then
 * runs it against the result target.
 */
package DorneRex;

public class ItemPlanner extends AbstractPlanner
{

    @Override
    public ColumnRequest build() throws java.lang.Exception
    {
        ExecutionBuilder execBuilder = new ExecutionBuilder(this.connection, this.getSettings());

        execution = execBuilder.prepare(new StatementExecution(queryText, getParameters(), null, null));

        return execBuilder.executeStatement(execution, resultTarget, getOptions());
    }
}
