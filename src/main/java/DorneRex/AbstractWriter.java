package DorneRex;

/**
 * The base of the OData Atom writers: a writer for a script's items, which gets the frame's
 * RequestState, one row per pushed item, and an end step; the text collects in responseBody and
 * goes to the frame's output at each flush.
 */
public abstract class AbstractWriter implements ResultWriter
{
    /**
     * Each _V3 constant holds the same string as its plain twin, except that DATETIME is
     * Edm.DateTimeOffset where DATETIME_V3 is Edm.DateTime; DATE has no _V3 form.
     */
    public static final String STRING_V3 = "Edm.String";
    public static final String STRING = "Edm.String";
    public static final String DATE = "Edm.Date";
    public static final String DATETIME_V3 = "Edm.DateTime";
    public static final String DATETIME = "Edm.DateTimeOffset";
    public static final String INT_V3 = "Edm.Int32";
    public static final String INT = "Edm.Int32";
    public static final String BOOL_V3 = "Edm.Boolean";
    public static final String BOOL = "Edm.Boolean";
    public static final String DOUBLE_V3 = "Edm.Double";
    public static final String DOUBLE = "Edm.Double";
    public static final String DECIMAL_V3 = "Edm.Decimal";
    public static final String DECIMAL = "Edm.Decimal";
    public static final String BINARY_V3 = "Edm.Binary";
    public static final String BINARY = "Edm.Binary";
    public static final String GUID_V3 = "Edm.Guid";
    public static final String GUID = "Edm.Guid";

    protected TableInfo table;
    protected boolean rendered = false;
    protected boolean errorOccurred = false;
    protected StringBuffer responseBody = new StringBuffer();
    protected String indent = "  ";
    /**
     * These are built from indent when the object is made; changing indent afterwards does not
     * change them.
     */
    protected String indent2 = indent + indent;
    protected String indent3 = indent2 + indent;
    protected String indent4 = indent3 + indent;
    protected String indent5 = indent4 + indent;
    /** The namespace of the entity types. */
    protected String categoryTerm;
    protected double protocolVersion;

    /** The protocol version the properties ask for (odata:version); 2.0 when none. */
    static double versionOf(DataItem props)
    {
        // A missing value gives 2.0, which selects the pre-4.0 namespaces and date pattern below.
        return StringUtil.toDouble(props.getAttribute("odata:version", true), 2.0);
    }

    public void initialize(RequestState state) throws ServiceException
    {
        protocolVersion = versionOf(state.getProperties());
        categoryTerm = state.getProperties().getAttribute("odata:namespace", true);
    }

    public abstract void processRow(RequestState state, RowData row) throws ServiceException;

    /** Writes the feed's opening; called before the first row, or at the end when none came. */
    protected abstract void writeFeedHeader(RequestState state, RowData row) throws ServiceException;

    /** Sends what has been written so far to the frame's output. */
    protected void flush(RequestState state) throws ServiceException
    {
        state.send(responseBody);
    }

    /** Replaces what has not been sent with the OData error document and sends it. */
    protected void onError(RequestState state, ServiceException e) throws ServiceException
    {
        // This is set first so that later write calls drop their items and finish writes no
        // closing tag.
        errorOccurred = true;
        // Drops whatever is buffered but not yet sent; text that was already flushed stays on the
        // output.
        responseBody.setLength(0);
        responseBody.append("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\n");
        responseBody.append("<m:error xmlns:m=\"").append(getMetadataNamespace()).append("\">");
        responseBody.append("<m:code>").append(StringUtil.escapeXml(e.getCode())).append("</m:code>");
        responseBody.append("<m:message xml:lang=\"en-US\">").append(StringUtil.escapeXml(e.getMessage())).append("</m:message></m:error>\n");
        flush(state);
    }

    protected void reportError(RequestState state, ServiceException e) throws ServiceException
    {
        onError(state, e);
    }

    /** Closes the feed, writing its header first when no row came. */
    protected void writeEnd(RequestState state) throws ServiceException
    {
        // rendered is set before the header is written, so the header appears once even when no
        // row arrived.
        if (!rendered)
        {
            rendered = true;
            writeFeedHeader(state, null);
        }
        responseBody.append("</feed>\n");
    }

    @Override
    public void configure(ExecutionFrame frame) throws DatabaseException
    {
        initialize((RequestState) frame);
    }

    /** Writes an item as a row; an error is written as the response, and later items are dropped. */
    @Override
    public void write(ExecutionFrame frame, DataItem item) throws DatabaseException
    {
        if (errorOccurred)
            return;
        try
        {
            // A frame or item of another type fails the cast with ClassCastException, which is not
            // caught here.
            processRow((RequestState) frame, (RowData) item);
        }
        catch (ServiceException e)
        {
            onError((RequestState) frame, e);
        }
    }

    @Override
    public void finish(ExecutionFrame frame) throws DatabaseException
    {
        // After an error the error document stands alone, with no </feed> appended; the flush
        // still runs.
        if (!errorOccurred)
            writeEnd((RequestState) frame);
        flush((RequestState) frame);
    }

    protected String getDataNamespace()
    {
        // Any version below 4.0, including the 2.0 default, gets the dataservices namespaces; 4.0
        // and above gets the OASIS ones.
        return protocolVersion < 4.0 ? "http://schemas.microsoft.com/ado/2007/08/dataservices" : "http://docs.oasis-open.org/odata/ns/data";
    }

    protected String getMetadataNamespace()
    {
        return protocolVersion < 4.0 ? "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata" : "http://docs.oasis-open.org/odata/ns/metadata";
    }

    protected String getScheme()
    {
        return protocolVersion < 4.0 ? "http://schemas.microsoft.com/ado/2007/08/dataservices/scheme" : "http://docs.oasis-open.org/odata/ns/scheme";
    }

    /** The pattern date-time values are written with. */
    protected String getDateFormat()
    {
        // From 4.0 a literal Z is added to the text; this pattern does not set the formatter's
        // time zone.
        return protocolVersion < 4.0 ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd'T'HH:mm:ss'Z'";
    }

    /** A result without a table definition, or one that declares no columns, writes every field. */
    protected boolean usesAllColumns(TableInfo table)
    {
        return table == null || table.columns.isEmpty();
    }
}
