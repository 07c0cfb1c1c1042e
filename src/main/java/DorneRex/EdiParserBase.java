package DorneRex;

/**
 * Base of the EDI parsers: the standard's control handler (mode 2 X12, 1 EDIFACT, 0 not yet
 * known), the delimiters, the schemas, and parse(text), which runs the reader over the text.
 */
public abstract class EdiParserBase extends EmptyBytes implements ParserCallback
{
    private ControlHandler controlHandler;
    private final EdiDelimiters delimiters = new EdiDelimiters();
    private XPathHelper reader;
    private int format = 0;
    /**
     * Null until setSchemaSource is called.
     */
    private Object schemaSource = null;

    public EdiParserBase(Object control)
    {
        super(control);
    }

    void setReader(XPathHelper reader)
    {
        this.reader = reader;
    }

    public void parse(String text)
    {
        // setReader must have been called first; the reader is not created here.
        reader.parse(text);
    }

    public void setMode(int ediType)
    {
        // Any ediType other than 2, including 0 and 1, gets the EDIFACT handler, which keeps the
        // type it was given so getType can still report 0 or 1.
        controlHandler = ediType == 2 ? new X12ControlHandler() : new EdifactControlHandler(ediType);
    }

    public ControlHandler getControlHandler()
    {
        return controlHandler;
    }

    public String config(String setting)
    {
        // Subclasses answer their own settings by overriding getSetting. Names they do not know
        // fall through to EmptyBytes, which answers "".
        return getSetting(new ParseSetting(setting));
    }

    protected String getSetting(ParseSetting setting) throws EdiException
    {
        return super.config(setting);
    }

    /** The first character of the value. */
    protected char getCharValue(ParseSetting setting)
    {
        String value = setting.getData();
        // An empty value gives 0 rather than throwing, the same value as an unset release
        // character.
        return value.length() == 0 ? 0 : value.charAt(0);
    }

    public EdiDelimiters getDelimiters()
    {
        return delimiters;
    }

    public Object getSchemaSource()
    {
        return schemaSource;
    }

    public void setSchemaSource(Object source)
    {
        schemaSource = source;
    }

    public int getFormat()
    {
        return format;
    }

    public void setFormat(int format)
    {
        this.format = format;
    }

    public String getSchemaFormat()
    {
        // The format number as text, so format 2 gives "2".
        return "" + format;
    }

    /** The schema of a transaction set: none are shipped, so there is none to find. */
    protected SegmentSchema findSchema(String transactionSetId)
    {
        return null;
    }

    protected void reportError(int errorCode, String errorText, int sevCode, String recId, String elemValue,
        String elemId, String xpath, int segNum, int posInSeg, int elemNum)
    {
        // Every value is passed on unchanged, including the position in the segment and the
        // element number.
        onSegmentError(errorCode, errorText, sevCode, recId, elemValue, elemId, xpath, segNum, posInSeg, elemNum);
    }
}
