/*
 * Runs passthrough and native SQL for the connection and hands every other statement to the
 * delegate. execute first rewrites a SELECT * FROM NativeQuery('...') into a NATIVE statement when
 * the QueryPassthrough property is off, then picks a fetch mode and uses isPassthrough to decide
 * who handles the statement. When this class handles it, execute takes a process-wide query id
 * under a lock, sends a sys_data.rsd table-data request, reads rows and headers through a paging
 * or direct fetcher, and builds the column metadata, schema and result around them. Most of the
 * other methods forward to the delegate when there is one, and otherwise return an empty array,
 * null or nothing.
 */
package DorneRex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Handler for passthrough and native SQL queries. Other calls are passed on
 * to the delegate handler, if there is one.
 */
public class PassthroughQueryHandler extends AbstractQueryHandler
{	

	/**
	 * Shared by every handler in the process; each handled query takes the current value as its
	 * id, so the first query gets 1.
	 */
	private static int queryIdCounter = 1;	
	/**
	 * Guards the read-and-increment of queryIdCounter so that two threads never receive the same
	 * id.
	 */
	private static final Object QUERY_ID_LOCK = new Object();

	/**
	 * Constructor.
	 * 
	 * @param connectionSettings the {@link ConnectionConfig} representing the connection.
	 * @param delegate the next {@link QueryHandler}, if any
	 */
	public PassthroughQueryHandler(ConnectionConfig connectionSettings, QueryHandler delegate)
	{
		super(connectionSettings, delegate);		
	}

	/**
	 * {@inheritDoc}
	 */	
	@Override
	public ColumnRequest execute(RequestContext context, ParameterList parameters, int maxItems) throws Exception
	{
		StatementExecution execution = context.getExecution();
		// Reads QueryPassthrough from the connection config, defaulting to false when it is
		// absent; when it is true, every statement is handled here as it stands.
		boolean passthrough = StringUtil.getBoolean(config.getProperty("QueryPassthrough"), false); //$NON-NLS-1$
		// The rewrite can replace the statement held by the execution, so it must run before the
		// fetch mode and the handling choice below read execution.getStatement().
		if (execution != null && !passthrough)
			rewriteNativeQuery(execution);

		// The mode decides two things: whether a SELECT with a table item stays here (S3 sends it
		// to the delegate) and which fetcher reads the rows.
		ResultFetcherMode accessMode = AthenaConnectorRegistry.chooseFetchMode(config, execution.getStatement());

		// A statement not handled here goes to the delegate with its result wrapped as binary;
		// with no delegate the result is null.
		if (!isPassthrough(passthrough, execution, accessMode))
		{
			if (this.delegate != null)
				return new BinaryResultConverter(this.delegate.execute(context, parameters, maxItems));
			return null;
		}

		AbstractTableItem abstractTable = execution.getStatement().getTableItem();

		Hashtable inputs = new Hashtable(); 

		//	Register the query
		synchronized (QUERY_ID_LOCK)
		{
			// Post-increment inside the lock, so a counter of 7 stores the string "7" and leaves 8
			// for the next query.
			inputs.put("queryid", queryIdCounter++ + ""); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// A statement with no table item gets the name "passthrough table", which is also used for
		// its column metadata.
		String tableName = abstractTable == null ? "passthrough table" : abstractTable.getName(); //$NON-NLS-1$
		inputs.put("Table", tableName); //$NON-NLS-1$

		ResultRequest request = new ResultRequest(context, execution, parameters, maxItems
		, "sys_data.rsd"  //$NON-NLS-1$
		, 0, RequestType.CALL_TABLE_DATA, inputs);
		
		// The connection returned here is what the fetcher reads rows and headers from.
		Connection2 connection = executor().execute(request, null);	

		ResultFetcher fetcher = null;
		// GET_QUERY_RESULTS reads through PagingFetcher; any other mode that reaches this point
		// uses DirectFetcher.
		if (accessMode == ResultFetcherMode.GET_QUERY_RESULTS)
			fetcher = new PagingFetcher(this, config, connection, inputs, context, execution, "sys_data.rsd", maxItems);	 //$NON-NLS-1$
		else
			fetcher = new DirectFetcher(this, config, connection, inputs, context, execution, "sys_data.rsd", maxItems);	 //$NON-NLS-1$

		List rows = fetcher.getRows();
		List headers = fetcher.getHeaders();

		// When maxItems means unlimited, the rows already read are dropped and the result source
		// starts with an empty list, leaving the rows to the fetcher attached to the builder
		// below.
		if (Paging.isUnlimited(maxItems))
		{
			rows = new ArrayList();		
		}
		else if (headers == null && (rows == null || rows.size() == 0))
		{
			// With no headers and no rows, an empty page is returned unwrapped, and the fetcher is
			// closed here because no builder is given it on this path.
			try
			{
				return new ResultBuilder(config, null).page(0).build();
			}
			finally
			{
				fetcher.close();
			}			
		}
		
		// Column metadata comes from the headers the fetcher reported, named under tableName.
		ColumnInfo[] columns = TableResolver.buildColumnMetadata(config, tableName, headers);
		TableName query = abstractTable == null ? TableName.of("passthrough table").build() : abstractTable.getTable(); //$NON-NLS-1$
		// A table item with no TableName gets one built from its name.
		if (query == null)
			query = TableName.of(abstractTable.getName()).build(); // Make sure that the query gets initialized
			
		AbstractTableItem table = TableResolver.buildSchema(columns, query, false, abstractTable);
				
		ResultMetadata resultMetadata = new ResultMetadata(table.getColumns(), columns);
		ResultSource resultSource = new ResultSource(config, table, rows);
		resultSource.setMetadata(resultMetadata);
		resultSource.setRepositories(new Hashtable<String, MetadataRepository>());
		
		// The fetcher is handed to the builder together with the count 5 before the result is
		// built and wrapped as binary.
		ResultBuilder resultBuilder = new ResultBuilder(config, resultSource).fetch(fetcher, 5);
		return new BinaryResultConverter(resultBuilder.build());

	}

	/**
	 * Returns true for every statement when passthrough is on. Otherwise a SELECT with a table
	 * item stays here unless the mode is S3, a SELECT without one always stays, and any other type
	 * returns false; a rewritten NativeQuery has type NATIVE, so it goes to the delegate.
	 */
	private boolean isPassthrough(boolean passthrough, StatementExecution execution, ResultFetcherMode accessMode) throws DatabaseException
	{
		if (passthrough)
			return true;

		QueryType queryType = execution.getStatement().getType();
		if (execution.getStatement().getTableItem() != null && queryType == QueryType.SELECT)
			return accessMode != ResultFetcherMode.S3;

		return queryType == QueryType.SELECT;
	}

	/**
	 * {@inheritDoc}
	 */	
	@Override
	public boolean isReady() throws Exception
	{
		// With no delegate the handler reports itself ready.
		if (this.delegate != null)
			return this.delegate.isReady();
		return true;
	}

	/**
	 * Changes the auto commit state.
	 */
	@Override
	public void setAutoCommit(boolean isAutoCommit) throws Exception
	{
		if (this.delegate != null)
			this.delegate.setAutoCommit(isAutoCommit);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void reset() throws Exception
	{
		if (this.delegate != null)
			this.delegate.reset();
	}

	@Override
	public void flush() throws Exception
	{
		if (this.delegate != null)
			this.delegate.flush();
	}

	/**
	 * Commits any pending changes.
	 */
	@Override
	public void commit() throws Exception
	{
		if (this.delegate != null)
			this.delegate.commit();
	}

	/**
	 * Sets the current fetch size.
	 */
	@Override
	public void setFetchSize(int count) throws Exception
	{
		if (this.delegate != null)
			this.delegate.setFetchSize(count);
	}

	@Override
	public void init() throws Exception
	{
		// Needs no setup of its own and does not forward to the delegate.
		return;
	}

	@Override
	public CatalogInfo[] getTables() throws Exception
	{
		if (this.delegate != null)
			return this.delegate.getTables();
		// With no delegate the result is an empty array, never null.
		return new CatalogInfo[0];
	}

	@Override
	public SchemaInfo[] getColumns(String table) throws Exception
	{
		if (this.delegate != null)
			return this.delegate.getColumns(table);
		return new SchemaInfo[0];
	}

	@Override
	public ProcedureInfo[] getProcedures(String catalog, String schema, String name, String[] types) throws Exception
	{
		if (this.delegate != null)
			return this.delegate.getProcedures(catalog, schema, name, types);
		return new ProcedureInfo[0];
	}

	@Override
	public ColumnInfo[] getSchemas(String catalog, String schema, String name, String types) throws Exception
	{
		if (this.delegate != null)
			return this.delegate.getSchemas(catalog, schema, name, types);
		return new ColumnInfo[0];
	}

	@Override
	public IndexInfo[] getIndexes(String catalog, String schema, String table) throws Exception
	{
		if (this.delegate != null)
			return this.delegate.getIndexes(catalog, schema, table);
		// Unlike most metadata calls here, this one returns null rather than an empty array when
		// there is no delegate; getPrimaryKeys below does the same.
		return null;
	}

	@Override
	public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table, int flags) throws Exception
	{
		if (this.delegate != null)
			return this.delegate.getPrimaryKeys(catalog, schema, table, flags);
		return null;
	}

	@Override
	public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table) throws Exception
	{
		if (this.delegate != null)
			return this.delegate.getForeignKeys(catalog, schema, table);
		return new ForeignKeyInfo[0];
	}

	@Override
	public KeyInfo[] getBestRowIdentifier(String catalog, String schema, String table) throws Exception
	{
		if (this.delegate != null)
			return this.delegate.getBestRowIdentifier(catalog, schema, table);
		return new KeyInfo[0];
	}

	@Override
	public MetaRecord[] getVersionColumns(String catalog, String schema, String table) throws Exception
	{
		if (this.delegate != null)
			return this.delegate.getVersionColumns(catalog, schema, table);
		return new MetaRecord[0];
	}

	@Override
	public KeyInfo[] getExportedKeys(String catalog, String schema, String table) throws Exception
	{
		// Always empty; the delegate is not consulted for exported keys, nor for imported keys
		// below.
		return new KeyInfo[0];
	}

	@Override
	public MetaRecord[] getImportedKeys(String catalog, String schema, String table) throws Exception
	{
		return new MetaRecord[0];
	}

	@Override
	public void close() throws Exception
	{
		if (this.delegate != null)
			this.delegate.close();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void begin() throws Exception
	{
		if (this.delegate != null)
			this.delegate.begin();
	}
	
	@Override
	public void end() throws Exception
	{
		if (this.delegate != null)
			this.delegate.end();
	}
	
	/**
	 * Rewrite the NativeQuery('<query>') to the actual query.
	 * @param execution
	 * @throws Exception 
	 */
	private static void rewriteNativeQuery(StatementExecution execution) throws Exception
	{
		// Returns without change unless the statement is an unparsed SELECT whose FROM item is a
		// call to NativeQuery, matched without regard to case.
		SqlStatement statement = execution.getStatement();
		if (statement.parsed != null)
			return;

		if (statement.getType() != QueryType.SELECT)
			return;

		Object parserContext = statement.getParserContext();
		if (!(parserContext instanceof ParserContext))
			return;

		ParserContext context = (ParserContext)parserContext;
		TableName query = context.getTable();
		if (query == null || !query.isFunction())
			return;

		if (!StringUtil.equalsIgnoreCase(query.getName(), "NativeQuery")) //$NON-NLS-1$
			return;

		// Only a bare SELECT * FROM NativeQuery(...) may be rewritten: one wildcard select item
		// and no cursor, virtual table, GROUP BY, HAVING, ORDER BY, window, LIMIT or OFFSET. Any
		// of these throws, since the new statement carries only the inner text.
		if (context.getCursorName() != null
				|| context.isVirtual()
				|| context.getSelectList().size() != 1
				|| !context.isWildcard()			
				|| (context.getGroupBy() != null && context.getGroupBy().size() > 0)
				|| context.getHaving() != null
				|| (context.getOrderBy() != null && context.getOrderBy().size() > 0)
				|| (context.getWindows() != null && context.getWindows().size() > 0)
				|| context.getLimit() != null
				|| context.getOffset() != null)
		{
			throw new Exception("The query cannot be executed. When NativeQuery is used, only SELECT * FROM NativeQuery() is allowed.");
		}

		// The call must have exactly one argument, and it must be a string literal;
		// NativeQuery('SELECT 1') yields "SELECT 1", while a column argument or two arguments
		// throws.
		ObjectList arguments = query.getFunctionCall().getArguments();
		if (arguments == null || arguments.size() != 1)
			throw new Exception("The query cannot be executed. When NativeQuery is used, only SELECT * FROM NativeQuery() is allowed.");
		
		Expression expression = (Expression)arguments.get(0);
		LiteralValue literal = expression.getValue();
		if (literal == null || literal.getType() != ValueType.STRING)
			throw new Exception("The query cannot be executed. When NativeQuery is used, only SELECT * FROM NativeQuery() is allowed.");

		// "Unrecognized query" is passed to getString as the fallback text.
		String newQuery = literal.getString("Unrecognized query"); //$NON-NLS-1$
		TokenStream stream = new TokenStream(newQuery);
		SqlParser parser = new SqlParser(stream, null);
		// Marked NATIVE so the native text goes to the source unchanged, and the parsed check
		// above passes it on later calls.
		statement = new SqlStatement(newQuery, parser, QueryType.NATIVE);		
		// Replaces the statement on the execution, so the caller's later reads of getStatement see
		// the native one.
		execution.setStatement(statement);
	}
}
