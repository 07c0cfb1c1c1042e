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
	
	/** factory */
	private static TypedResponseParser create(TypedResponseParser parser, Connection2 connection) throws DatabaseException
	{
		// Order matters: init creates the stream parser, prepare may rely on it, and only then is
		// the parser wired back to this handler.
		parser.init(connection);
		parser.prepare();
		parser.parser.setHandler(parser);
		return parser;
	}

	/** init event */
	protected void init(Connection2 connection) throws DatabaseException
	{
		// Each parser owns a fresh stream parser bound to its connection.
		parser = new StreamParser(connection);
	}

	/** do the init work required before parsing */
	protected abstract void prepare() throws DatabaseException;

	/** pass characters on to the parser */
	public void characters(char[] ch, int start, int length) throws Exception
	{
		// Characters are passed on as they arrive, so the response is parsed incrementally.
		parser.parse(ch, start, length);
	}

	/** finish parsing */
    public void endDocument() throws Exception
    {
    	// Tells the stream parser that no more input follows so it can complete pending values.
    	parser.finish();
    }

	/** the underlying parser */
	protected StreamParser parser;
}
