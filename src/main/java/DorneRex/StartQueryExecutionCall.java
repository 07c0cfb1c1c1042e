/*
 * Call that captures the QueryExecutionId column of the current result row. The id stays null
 * until process runs.
 */
package DorneRex;

class StartQueryExecutionCall extends BaseCall {

	private String executionId;

	@Override
	public String getName() {
		return "StartQueryExecution";
	}

	public String getExecutionId() throws ServiceException {
		return executionId;
	}

	@Override
	public void process(Connection2 c) throws ServiceException {
		executionId = c.getResultSet().getString("QueryExecutionId");
	}

	@Override
	public Object getValue() throws ServiceException {
		return getExecutionId();
	}
}
