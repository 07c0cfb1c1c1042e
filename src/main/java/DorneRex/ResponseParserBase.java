/*
 * Builds ready-to-use parsers for cloud API responses and feeds characters to them. Each generic
 * factory creates a typed parser, lets it build its StreamParser from the connection, runs its
 * prepare step and registers it as that StreamParser's handler. The operation factories then bind
 * a generic parser to one API action and the path of the value it reads. Once built, characters go
 * straight to the StreamParser, and endDocument finishes it.
 */
package DorneRex;

import java.util.ArrayList;

/**
 * This is base class for all parser of the response from the cloud APIs.
 */
public abstract class ResponseParserBase
implements CharacterHandler
{
	/** constructor */
	protected ResponseParserBase()
	{
	}
	
	/** factory */
	public static ResponseHandler<String> stringParser(Connection2 connection) throws DatabaseException
	{
		// The generic factories differ only in the parser subclass, which fixes the result type
		// the handler yields.
		return create(new StringResponseParser(), connection);
	}
	
	/** factory */
	public static ResponseHandler<ConnectionProperties> propertiesParser(Connection2 connection) throws DatabaseException
	{
		return create(new PropertiesResponseParser(), connection);
	}
	
	/** factory */
	public static ResponseHandler<ConnectionProperties[]> propertiesListParser(Connection2 connection) throws DatabaseException
	{
		return create(new PropertiesListResponseParser(), connection);
	}

	/** factory */
	public static ResponseHandler<String> valueParser(Connection2 connection) throws DatabaseException
	{
		return create(new ValueResponseParser(), connection);
	}

	/** factory */
	public static ResponseHandler<String> fieldParser(Connection2 connection) throws DatabaseException
	{
		return create(new FieldResponseParser(), connection);
	}	
	
	public static ResponseHandler<ArrayList<String>> stringListParser(Connection2 connection) throws DatabaseException
	{
		return create(new StringListResponseParser(), connection);
	}
	
	public static ResponseHandler<Responses.ResultResponse> resultParser(Connection2 connection) throws DatabaseException
	{
		return create(new ResultResponseParser(), connection);		
	}
	
	public static ResponseHandler<Responses.DetailResponse> detailParser(Connection2 connection) throws DatabaseException
	{
		return create(new DetailResponseParser(), connection);		
	}

	public static ResponseHandler<Responses.ListResponse> listParser(Connection2 connection) throws DatabaseException
	{
		return create(new ListResponseParser(), connection);		
	}

	public static ResponseHandler<Responses.StatusResponse> statusParser(Connection2 connection) throws DatabaseException
	{
		return create(new StatusResponseParser(), connection);		
	}	
	
	/** ListNamedQueries: the NamedQueryIds */
	public static ResponseHandler<ArrayList<String>> listNamedQueries(Connection2 connection) throws DatabaseException
	{
		// Each operation factory pairs a generic parser, chosen by result shape, with an action
		// name and a value path. A list action takes the string-list parser, and single-id actions
		// take the value parser.
		return forOperation(stringListParser(connection), "ListNamedQueries", "NamedQueryIds");
	}

	/** BatchGetNamedQuery: each of the NamedQueries */
	public static ResponseHandler<ConnectionProperties[]> batchGetNamedQuery(Connection2 connection) throws DatabaseException
	{
		return forOperation(propertiesListParser(connection), "BatchGetNamedQuery", "NamedQueries");
	}

	/** StartQueryExecution: the QueryExecutionId */
	public static ResponseHandler<String> startQueryExecution(Connection2 connection) throws DatabaseException
	{
		return forOperation(valueParser(connection), "StartQueryExecution", "QueryExecutionId");
	}

	/** CreateNamedQuery: the NamedQueryId */
	public static ResponseHandler<String> createNamedQuery(Connection2 connection) throws DatabaseException
	{
		return forOperation(valueParser(connection), "CreateNamedQuery", "NamedQueryId");
	}

	/** DeleteNamedQuery: nothing */
	public static ResponseHandler<Responses.StatusResponse> deleteNamedQuery(Connection2 connection) throws DatabaseException
	{
		// Actions that return nothing use the status parser with an empty path.
		return forOperation(statusParser(connection), "DeleteNamedQuery", "");
	}

	/** StopQueryExecution: nothing */
	public static ResponseHandler<Responses.StatusResponse> stopQueryExecution(Connection2 connection) throws DatabaseException
	{
		return forOperation(statusParser(connection), "StopQueryExecution", "");
	}

	/** GetQueryExecution: the state alone */
	public static ResponseHandler<String> getQueryState(Connection2 connection) throws DatabaseException
	{
		// A dotted path reaches a nested member, here State inside Status inside QueryExecution,
		// and is read with the field parser.
		return forOperation(fieldParser(connection), "GetQueryExecution", "QueryExecution.Status.State");
	}

	/** GetQueryExecution: the whole answer as properties */
	public static ResponseHandler<ConnectionProperties> getQueryExecution(Connection2 connection) throws DatabaseException
	{
		// Same action as getQueryState, but paired here with the properties parser and an empty
		// path.
		return forOperation(propertiesParser(connection), "GetQueryExecution", "");
	}

	/** GetTableMetadata: the table */
	public static ResponseHandler<ResultCleaner.TableMetadata> getTableMetadata(Connection2 connection) throws DatabaseException
	{
		// A raw cast retypes the detail parser's handler to the declared result type, and the path
		// is null rather than empty. What the handler actually returns is decided inside
		// TypedResponseParser.
		return forOperation((ResponseHandler) detailParser(connection), "GetTableMetadata", null);
	}

	/** ListDatabases: a page of databases */
	public static ResponseHandler<ResultCleaner.Cursor> listDatabases(Connection2 connection) throws DatabaseException
	{
		return forOperation((ResponseHandler) listParser(connection), "ListDatabases", null);
	}

	/** ListTableMetadata: a page of tables */
	public static ResponseHandler<ResultCleaner.Page> listTableMetadata(Connection2 connection) throws DatabaseException
	{
		return forOperation((ResponseHandler) resultParser(connection), "ListTableMetadata", null);
	}

	/** names the action the parser is for, and the path of the value it reads */
	private static <T> ResponseHandler<T> forOperation(ResponseHandler<T> parser, String operation, String path)
	{
		// Every handler passed here came from create, so the cast to TypedResponseParser holds.
		// Its forOperation returns the handler bound to the given operation and path.
		return ((TypedResponseParser<T>) parser).forOperation(operation, path);
	}

	/** factory */
	private static TypedResponseParser create(TypedResponseParser parser, Connection2 connection) throws DatabaseException
	{
		// init must come first, because it creates the StreamParser that the handler registration
		// two lines below uses. That StreamParser then reports its events to this parser.
		parser.init(connection);
		parser.prepare();
		parser.parser.setHandler(parser);
		return parser;
	}

	/** init event */
	protected void init(Connection2 connection) throws DatabaseException
	{
		// Each parser instance gets its own StreamParser, built from the connection.
		parser = new StreamParser(connection);
	}

	/** do the init work required before parsing */
	protected abstract void prepare() throws DatabaseException;

	/** pass characters on to the parser */
	public void characters(char[] ch, int start, int length) throws Exception
	{
		// Each piece of characters is forwarded as it arrives; endDocument ends the input by
		// calling finish.
		parser.parse(ch, start, length);
	}

	/** finish parsing */
    public void endDocument() throws Exception
    {
    	parser.finish();
    }

	/** the underlying parser */
	protected StreamParser parser;
}
