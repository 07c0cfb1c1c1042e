package DorneRex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Queue;
import java.util.Vector;

/**
 * Runs an Athena JSON request, streams the response into the response parser and emits the parsed
 * rows to the request.
 */
public class XmlResultStreamHandler implements RequestHandler, HttpResponseListener, RecordVisitor,
		FormatProvider, ParseEventListener {
	private Connection2 request;
	private ResponseParser responseParser;
	private JsonStreamParser jsonParser;

	private boolean schemaOnly;
	private String queryExecutionId = "";

	private boolean paginated;
	private Queue<ConnectionProperties> rowQueue = new ArrayDeque();
	private Queue<ConnectionProperties> metadataRowQueue = new ArrayDeque();

	private ServiceException pendingException;

	@Override
	public void execute(Connection2 request) throws ServiceException {
		this.request = request;
		this.pendingException = null;

		// Create the HTTP client and the action that runs the request
		HttpRequestClient client = new HttpRequestClient(request.getInputs(),
				CatalogUtil.getClientOptions(request));
		HttpAction action = new HttpAction(client);

		// Build the Athena request from the inputs
		AthenaRequest req = new AthenaRequest(request.getInputs());

		// Initialize jsonParser
		jsonParser = new JsonStreamParser(client.getCharset(), this);

		// Checked after the client and parser are created but before anything is sent.
		if (req.action == null || req.action.equals("")) {
			throw AthenaException.create(
					"You need specify the input: [{0}] to execute this operation.",
					"Action");
		}

		queryExecutionId = req.queryExecutionId;
		schemaOnly = req.schemaOnly;

		// Rows are queued rather than emitted at once only for GetQueryResults with no rows@next
		// input.
		paginated = StringUtils.isNullOrEmpty(request
				.getInput("rows@next"))
				&& req.action
						.equals("GetQueryResults");

		ArrayList xpaths = new ArrayList();

		String path = request.getInputAt(
				"xpath", 0);
		xpaths.add(StringUtils.defaultIfEmpty(path, "/"));

		// When paginating outside schema-only mode, the column info is parsed as well
		if (paginated && !schemaOnly) {
			String schemaPath = request
					.getInput("schemaxpath");
			schemaPath = StringUtils.defaultIfEmpty(schemaPath,
					"/ResultSet/ResultSetMetadata/ColumnInfo");
			xpaths.add(schemaPath);
		}

		// Create a new response parser for this request
		responseParser = new ResponseParser(request);

		// Pass a reference to our self as a callback handler
		responseParser.setHandler(this);

		// A batch size of 1 with streaming hands each record to processRows as soon as it is
		// parsed.
		responseParser.setBatchSize(1);
		responseParser.setStreaming(true);
		responseParser.setNamespaces(new Hashtable());
		responseParser.setValidating(false);
		responseParser.setTrimValues(false);
		responseParser.setPathSeparator('.');

		Hashtable<String, String> map = new Hashtable<String, String>();
		// NextToken is captured separately from the rows so getNextToken can read it after the
		// request finishes.
		map.put("/json/NextToken", "NextToken");

		// The remaining xpaths after the first one
		ArrayList<String> extraXPaths = new ArrayList<String>();
		for (int i = 1; i < request
				.getInputCount("xpath"); i++) {
			extraXPaths.add(request.getInputAt(
					"xpath", i));
		}

		responseParser.setExtraXPaths(extraXPaths);
		responseParser.configure(map, xpaths, true);

		req.applyHeaders(client);

		// Set content type
		client.setContentType("application/x-amz-json-1.1");

		// Set Authorization Header
		client.setAuthorization(req.authorization);

		// Set body
		action.setBody(StringUtils.toBytes(req.payload));

		// Receive the response through this handler
		action.setListener(this);

		// Parse errors raised during streaming are stored rather than thrown; they are rethrown
		// once the request and parser close.
		try {
			action.execute();
		} finally {
			// Always close the response parser
			responseParser.close();
		}

		if (pendingException != null) {
			throw pendingException;
		}

		// Metadata rows are emitted before data rows so the column schema reaches the consumer
		// first.
		if (paginated || schemaOnly) {
			drainQueue(metadataRowQueue);
			drainQueue(rowQueue);
		}
	}

	// Returns the next token from the parsed response, or null when there is none.
	public String getNextToken() {
		// The key is normalized the same way the parser stores captured values.
		final String qName = StringUtils.normalizeKey("NextToken");
		final Vector v = responseParser
				.getCapturedValues().get(qName);
		if ((v != null) && (v.size() > 0)) {
			return (String) v.get(0);
		}

		return null;
	}

	// Emits each parsed row, or queues it when paginating.
	// Column info rows are turned into metadata rows instead.
	@Override
	public void processRows(ArrayList<ConnectionProperties> records)
			throws ServiceException {
		for (ConnectionProperties record : records) {
			if (!convertToMetadataRow(record)) {
				if (!paginated) {
					emitRow(record);
				} else {
					rowQueue.add(record);
				}
			}

		}
	}

	// Converts a column info row into a metadata row and queues it.
	// Returns false when the row is left as it is.
	private boolean convertToMetadataRow(ConnectionProperties data)
			throws ServiceException {
		// Only records with more than two settings, a non-empty query execution id and schema-only
		// mode off count as column info.
		if (data.getSettings().size() > 2 &&
				queryExecutionId != null && queryExecutionId.length() != 0 &&
				!schemaOnly) {
			String typeName = data.getProperty("Type");
			// timestamp columns are reported as datetime
			if (StringUtils.textEquals(typeName, "timestamp", true)) {
				typeName = "datetime";
			}

			String columnName = data.getProperty("Name");
			String precision = data.getProperty("Precision");
			String scale = data.getProperty("Scale");
			String schemaName = data.getProperty("SchemaName");
			boolean isNullable = StringUtils
					.parseBoolean(data.getProperty("Nullable"),
							true);
			String tableName = data.getProperty("TableName");
			boolean writable = true;
			java.util.Vector modifiedSettings = new java.util.Vector();
			// Fixed 12-slot layout: 0 name, 1 type, 2 precision, 3 scale, 4 nullable, 5 table, 6
			// schema, 7 writable; the others stay null.
			int maxSize = 12;
			modifiedSettings.setSize(maxSize);
			modifiedSettings.set(0, columnName);
			modifiedSettings.set(1, typeName);
			modifiedSettings.set(2, precision);
			modifiedSettings.set(3, scale);
			modifiedSettings.set(6, schemaName);
			modifiedSettings.set(4, isNullable + "");
			modifiedSettings.set(5, tableName);
			modifiedSettings.set(7, writable + "");

			// Queue the 'metadata' row
			ConnectionProperties metadataRow = request.createRecord();
			metadataRow.setReadOnly(true);
			metadataRow
					.setKind(RowKind.SCHEMA);
			metadataRow.setSettings(modifiedSettings);
			metadataRowQueue.add(metadataRow);
			return true;
		}

		return false;
	}

	public void drainQueue(Queue<ConnectionProperties> queue)
			throws ServiceException {
		while (!isQueueEmpty(queue)) {
			// Pass record in through event
			emitRow(queue.remove());
		}
	}

	public void emitRow(ConnectionProperties row)
			throws ServiceException {
		// The request's single current record is reused for every row, so each row is pushed
		// before the next overwrites it.
		request.getRecord()
				.setReadOnly(true);

		request.getRecord().setProperties(row.getProperties());
		request.getRecord().setSettings(
				row.getSettings());
		request.pushRecord();
	}

	private boolean isQueueEmpty(Queue<ConnectionProperties> queue) {
		return queue.isEmpty();
	}

	// The remaining parsing and transport events are ignored.

	@Override
	public void finish(Connection2 connection)
			throws ServiceException {
	}

	@Override
	public void processRow(ConnectionProperties record) {
	}

	@Override
	public void onColumns(int columnCount, String columnTag) {
	}

	@Override
	public void onNodeStart(String nodeName, int nodeType,
			String nodeValue) {
	}

	@Override
	public void onNodeValue(int nodeType, String nodeValue) {
	}

	@Override
	public void onResponseCode(int code) {
	}

	@Override
	public void onStatus(int status, String details) {
	}

	@Override
	public void onHeader(String name, String value) {
		if (StringUtils.equalsIgnoreCase(
				name, "content-type")) {
			// The parser chooses how to read the body from this header, so it has to be set before
			// body data arrives.
			responseParser.setContentType(value);

		}
	}

	@Override
	public void onAttribute(int nodeId, String name, String value) {
	}

	@Override
	public void onElementStart(String tagName, boolean[] attributes) {
	}

	@Override
	public void onS3File(String fileName, String bucketName,
			String keyId, String secretKey, String sessionToken,
			boolean connectToS3) {
	}

	@Override
	public void onFileData(byte[] data, String path, String name,
			String contentType, boolean[] preserve) {
	}

	@Override
	public void onElementEnd(String nodeName) {
	}

	@Override
	public void onDriverCode(int drivercode) {
	}

	@Override
	public void onNodeEnd(String nodeName, int nodeType, String nodeValue) {
	}

	@Override
	public void onStreamData(int kind, long offset,
			int chunkId, byte[] data) {
		// only data of kind 1 is parsed
		if (kind == 1) {
			try {
				// Parse data
				jsonParser.parse(data, 0, data.length);

			} catch (Exception ex) {
				// Only the latest parse failure is kept; execute throws it after the request ends.
				pendingException = ErrorFactory.wrap(ex,
						new ParseError.Builder().build());
			}
		}

	}

	@Override
	public String getFormat() {
		return "";
	}

	@Override
	public void onCharacters(char[] ch, int start, int length)
			throws Exception {
		// Pass the characters to response parser
		responseParser.characters(ch, start, length);
	}
}
