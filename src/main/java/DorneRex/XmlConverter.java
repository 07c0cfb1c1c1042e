package DorneRex;

/**
 * Converts EDI text to the XML of its document tree.
 */
public class XmlConverter extends EdiParserHandler
{
    private String data = "";
    private int outputMode = 0;
    private String result = "";

    public XmlConverter(Object sink, Object control)
    {
        super(sink, control);
    }

    public void setData(String data)
    {
        this.data = data;
    }

    /** 0 writes the tree as XML, the only output there is. */
    public void setOutputMode(int mode)
    {
        outputMode = mode;
    }

    public void convert()
    {
        // parse must run before getDocumentXml so the XML reflects this data; until convert runs,
        // getResult returns the empty string.
        parse(data);
        result = getDocumentXml();
    }

    public String getResult()
    {
        return result;
    }
}
