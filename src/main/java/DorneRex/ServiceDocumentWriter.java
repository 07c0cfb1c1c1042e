package DorneRex;

/**
 * The base of the OData service document writers: the document is opened before the first entry,
 * each entry is written through writeEntry, and finish closes it. The service root is the
 * properties' odata:link, ending in "/".
 */
public abstract class ServiceDocumentWriter
{
    protected boolean headerWritten = false;
    protected StringBuffer output = new StringBuffer();
    protected double version;
    protected String serviceRoot;

    public void begin(WriterContext context) throws DatabaseException
    {
        version = AbstractWriter.versionOf(context.getProperties());
        // A missing link gives "", which then becomes "/".
        serviceRoot = StringUtil.valueOrDefault(context.getProperties().getAttribute("odata:link", true), "");
        if (!serviceRoot.endsWith("/"))
            serviceRoot += "/";
        writeHeader(serviceRoot);
        // Set after writeHeader, so finish opens the document only when begin never ran.
        headerWritten = true;
    }

    protected void flush(WriterContext context) throws DatabaseException
    {
        context.send(output);
    }

    public abstract void writeEntry(WriterContext context, EntityEntry entry) throws DatabaseException;

    /** Closes the document, opening it first when no entry came. */
    public void finish(WriterContext context) throws DatabaseException
    {
        // With no entries, the document is still opened and closed.
        if (!headerWritten)
            begin(context);
        if (isJsonFormat())
            output.append(version > 2 ? "]}" : "\r\n]\r\n}\r\n}");
        flush(context);
    }

    protected abstract boolean isJsonFormat();

    protected abstract String getContentType(WriterContext context);

    protected abstract void writeHeader(String serviceRoot);
}
