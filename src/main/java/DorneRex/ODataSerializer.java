package DorneRex;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The base of the OData JSON writers: a writer for a script's items. The request set-up (title,
 * link, select, expand, keys, column map) and the status codes are the Atom writer's, shared
 * through a FeedWriter that holds the same output buffer.
 */
public abstract class ODataSerializer implements ResultWriter
{
    private final FeedWriter atom = new FeedWriter();
    /**
     * output is the same buffer as the Atom writer's responseBody, so clearing one clears the
     * other.
     */
    protected StringBuffer output = atom.responseBody;
    protected String namespace;
    protected String entityName;
    protected String baseUrl;
    protected String feedTitle;
    protected DataItem props;
    protected double version;
    protected boolean formatAsEntry;
    protected boolean allColumns;
    protected int rowNumber = 0;
    protected int pendingCount = 0;
    protected Hashtable expandedColumns;
    protected Hashtable selectedColumns;
    protected Hashtable columnMap;
    protected StringBuffer keyPath;
    private boolean started = false;
    private boolean errorOccurred = false;
    private final Vector<DataItem> rows = new Vector<>();

    /** Sets up the result from the context, a RequestState. */
    public void begin(ExecutionContext context) throws DatabaseException
    {
        // The context must be a RequestState; any other kind throws ClassCastException.
        atom.initialize((RequestState) context);
        props = context.getMetaItem();
        version = atom.protocolVersion;
        namespace = atom.categoryTerm;
        feedTitle = atom.feedTitle;
        // The entity name starts as the feed title.
        entityName = feedTitle;
        baseUrl = atom.baseUrl;
        formatAsEntry = atom.formatAsEntry;
        allColumns = atom.allColumns;
        expandedColumns = atom.expandedColumns;
        selectedColumns = atom.selectedColumns;
        columnMap = atom.columnMap;
        keyPath = atom.keyPath;
    }

    /** Sets the error status and replaces what has not been sent with the OData error object. */
    protected void handleError(ExecutionContext context, DatabaseException e) throws DatabaseException
    {
        errorOccurred = true;
        try
        {
            // The status is applied only once, even when several errors come.
            if (!atom.headerWritten)
            {
                atom.applyStatusCode((RequestState) context, true);
                atom.headerWritten = true;
            }
        }
        catch (RuntimeException ex)
        {
            // the error is still written without a status
        }
        String message = "\"" + StringUtil.escape(e.getMessage()) + "\"";
        // Clears whatever is buffered and not yet sent, so the error object stands alone; what was
        // already flushed stays sent.
        output.setLength(0);
        // From version 4 the message is a bare string, before that {"lang":"en-US","value":...}.
        // For code c and message m, version 4 gives {"error":{"code":"c","message":"m"}}.
        output.append("{\"error\":{\"code\":\"").append(StringUtil.escape(e.getCode())).append("\",\"message\":")
                .append(version >= 4 ? message : "{\"lang\":\"en-US\",\"value\":" + message + "}").append("}}");
        flush(context);
    }

    /** Whether each row is written as it comes; otherwise rows are kept and written at the end. */
    protected abstract boolean isRowwise();

    protected abstract void writeHeader(ExecutionContext context, DataItem row) throws DatabaseException;

    protected abstract void writeRow(ExecutionContext context, DataItem row) throws DatabaseException;

    /** Builds keyPath for the row, as the Atom writer does but with the keys not XML-escaped. */
    protected void writeKeys(DataItem row) throws DatabaseException
    {
        // The Atom writer's row counter is brought up to date before it builds the keys.
        atom.rowNumber = rowNumber;
        atom.writeKeys((RowData) row, false);
    }

    protected ColumnMapping getColumn(String key)
    {
        FeedWriter.ColumnInfo info = atom.getColumnMapping(key);
        return new ColumnMapping(info.alias, info.type);
    }

    protected void writeIndent()
    {
        appendSeparator(output);
    }

    protected void appendSeparator(StringBuffer buffer)
    {
        buffer.append(", ");
    }

    /**
     * Writes "name": value; numbers and booleans bare, other values as escaped strings (dates in the
     * protocol's form from version 3 on), null and an empty non-string value as null.
     */
    protected void writePropertyTo(String name, String type, String value, StringBuffer buffer) throws DatabaseException
    {
        buffer.append("\"").append(StringUtil.escape(name)).append("\": ");
        String edm = atom.resolveColumnType(name, StringUtil.valueOrDefault(type, ""));
        // && binds first: null always gives null, and "" gives null for every type but string,
        // where it stays "".
        if (value == null || "".equals(value) && !edm.equals(AbstractWriter.STRING))
            buffer.append("null");
        else if (edm.equals(AbstractWriter.INT) || edm.equals(AbstractWriter.DOUBLE) || edm.equals(AbstractWriter.DECIMAL) || edm.equals(AbstractWriter.BOOL))
            buffer.append(FeedWriter.formatValue(value, edm, version, null));
        else
            buffer.append("\"").append(StringUtil.escape(version >= 3 ? FeedWriter.formatValue(value, edm, version, atom.getDateFormat()) : value)).append("\"");
    }

    protected void writeProperty(String name, String type, String value) throws DatabaseException
    {
        writePropertyTo(name, type, value, output);
    }

    protected void flush(ExecutionContext context) throws DatabaseException
    {
        atom.flush((RequestState) context);
    }

    @Override
    public void configure(ExecutionFrame frame) throws DatabaseException
    {
        begin((ExecutionContext) frame);
    }

    @Override
    public void write(ExecutionFrame frame, DataItem item) throws DatabaseException
    {
        put((ExecutionContext) frame, item);
    }

    /** Closes the response, opening it first when no row came. */
    @Override
    public void finish(ExecutionFrame frame) throws DatabaseException
    {
        // The null row writes the kept rows, and opens the response if no row came.
        put((ExecutionContext) frame, null);
        // After an error the error object is the whole response, so no closing brackets are added.
        if (errorOccurred)
            return;
        if (!formatAsEntry)
            output.append(version >= 3 ? "]}" : version == 1 ? "]\r\n}" : "]\r\n}\r\n}");
        // Closes the callback wrapper when odata:callback is set.
        if (!StringUtil.isEmpty(props.getAttribute("odata:callback", true)))
            output.append(")");
        flush((ExecutionContext) frame);
    }

    /**
     * Opens the response before the first row, then writes the row (or keeps it when not rowwise);
     * a null row writes the kept ones. An error is written as the response, and later rows are dropped.
     */
    private void put(ExecutionContext context, DataItem row) throws DatabaseException
    {
        // After an error every later row is dropped.
        if (errorOccurred)
            return;
        try
        {
            // The header is written once, even when the first row is the closing null; entry
            // format gets none.
            if (!started && !formatAsEntry)
                writeHeader(context, row);
            // Set even for entry format, so no header is written later.
            started = true;
            if (row == null)
                for (DataItem kept : rows)
                    writeRow(context, kept);
            else if (isRowwise())
                writeRow(context, row);
            else
                rows.add(row);
        }
        catch (DatabaseException e)
        {
            handleError(context, e);
        }
    }
}
