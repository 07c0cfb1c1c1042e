package DorneRex;

/** query operation on data that already exists in memory */
class MemoryQueryStatement extends  StatementBase
{
	/** prepare */
	public void prepare() throws Exception
	{
		super.prepare();
		if(profilingEnabled)
			profile(128, "MEMORYQUERY");		
	}

	/**
	 * execute the statement
	 * 
	 * @return results from the execution
	 */
	public ColumnRequest execute() throws Exception
	{
		// create the statement from the proper builder
		StatementBuilder builder = builderSource.getBuilder(false);

		// create the request, in this case a query operation
		StatementExecution execution = new StatementExecution(new SqlStatement(session.getSource().getName(), null, QueryType.SELECT), 1);
		// The request is kept in the base class field before execution.
		request = builder.createRequest(execution);

		// hookup to main data processor
		return builder.execute(request, parameters, 0);
	}
}
