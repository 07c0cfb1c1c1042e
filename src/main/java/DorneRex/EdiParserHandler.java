/*
 * Receives parser callbacks for interchange, functional group, transaction and segment boundaries,
 * records which envelopes are open in parseFlags and, unless segment mode is 3, builds a DocNode
 * tree under a root node by moving cursorNode down on start events and back up on end events. At
 * each envelope boundary it looks up control numbers through the control handler, reports missing
 * ones through reportError, notifies the secondary monitor when one is present, and forwards the
 * event to the EventSink given at construction. Named settings are read and written through
 * getSetting. XPath selection, HasXPath and XML printing work on the built tree, so they need a
 * parse that built a DOM. Delimiter changes are refused while no interchange is open, unless
 * ChangeDelimiterCheck is turned off.
 */
package DorneRex;

import java.io.InputStream;
import java.util.Vector;

public class EdiParserHandler extends EdiParserBase implements ParserCallback
{
    /**
     * Kept within 0..3 by setSegmentMode; 3 turns off the DOM, and 0 to 2 choose the insertion
     * types returned by getStartNodeType and getEndNodeType.
     */
    private int segmentMode = 0;
    private long position = 0;
    // bit 1: interchange open, bit 2: functional group open, bit 4: transaction open
    private int parseFlags = 0;
    private String encoding = null;
    private boolean crossFieldValidation = false;
    private String elementDelimiterSetting = null;
    private String segmentDelimiterSetting = null;
    /**
     * Path stored by the last successful selectXPath, either as given or, with resolveXPathOnSet,
     * as the selected node reports it.
     */
    private String currentXPath = "";
    private boolean resolveXPathOnSet = false;
    private XPathHelper xpathHelper = null;
    /**
     * Control node of the most recent boundary or segmentRead callback.
     */
    private EdiNode currentControl = null;
    /**
     * Root node of type 6, created by the first startInterchange that builds a DOM; null before
     * that and after resetParse, which makes selectXPath and hasNodeAt throw 1013.
     */
    private DocNode document = null;
    /**
     * Insertion point in the tree: start events move it to the new child and end events walk it
     * back up.
     */
    private DocNode cursorNode = null;
    // node types: 1 segment data, 2 segment, 3 interchange, 4 functional group, 5 transaction, 6 root
    private NodeFactory factory = new NodeFactory();
    private boolean useSchemaId = false;
    private boolean preserveWhitespace = false;
    /**
     * This flag and isaDelimiter are mirrored here so resetParse can push them back into
     * xpathHelper after resetting it.
     */
    private boolean allowShortIsa = false;
    private String isaDelimiter = "";
    /**
     * Node picked by the last successful selectXPath; relative paths in findNodeByPath start from
     * it, or from the root while it is null.
     */
    private DocNode currentNode = null;
    private boolean changeDelimiterCheck = true;

    private InputStream inputStream = null;

    private static Vector instances = new Vector();

    /**
     * Set only when the sink passed to the constructor is an EventSink; otherwise every forwarding
     * method below does nothing.
     */
    private EventSink listener = null;
    /**
     * When not null, each boundary callback notifies it before the main listener.
     */
    private EventMonitor secondaryListener = null;

    /**
     * xpathHelper is created before resetState because resetParse calls into it, and setMode(0)
     * runs last so the helper receives the control handler chosen by the base class.
     */
    public EdiParserHandler(Object sink, Object control)
    {
        super(control);
        if (sink != null && sink instanceof EventSink)
            listener = (EventSink)sink;

        xpathHelper = new XPathHelper(this);
        xpathHelper.setCallback(this);
        resetState();
        setMode(0);
    }

    /**
     * Restores every setting to its default, with encoding back to ASCII and delimiter checks on,
     * then clears the per-parse state.
     */
    private void resetState()
    {
        segmentMode = 0;
        useSchemaId = false;
        preserveWhitespace = false;
        allowShortIsa = false;
        isaDelimiter = "";
        inputStream = null;
        elementDelimiterSetting = "";
        segmentDelimiterSetting = "";
        encoding = "ASCII";
        changeDelimiterCheck = true;
        // Called last so the xpathHelper picks up the ISA options just reset above.
        resetParse();
    }

    /**
     * Clears per-parse state and drops the DOM while keeping settings; after resetting xpathHelper
     * it reapplies the stored allowShortIsa and isaDelimiter values.
     */
    private void resetParse()
    {
        position = 0;
        crossFieldValidation = false;
        parseFlags = 0;

        currentControl = null;
        currentNode = null;

        document = null;
        cursorNode = null;

        xpathHelper.reset();
        currentXPath = "";

        xpathHelper.setAllowShortIsa(allowShortIsa);
        xpathHelper.setIsaDelimiter(isaDelimiter);
    }

    @Override
    public void setMode(int ediType)
    {
        super.setMode(ediType);
        ControlHandler handler = getControlHandler();
        if (handler.getType() == 2)
            ((X12ControlHandler)handler).setPreserveWhitespace(preserveWhitespace);
        xpathHelper.setControlHandler(getControlHandler());
    }

    public String getEncoding()
    {
        return encoding;
    }

    public void setEncoding(String enc)
    {
        encoding = enc;
    }

    public int getSegmentMode()
    {
        return segmentMode;
    }

    public void setSegmentMode(int mode)
    {
        segmentMode = mode;
        // Out-of-range values become 3; for example -1 or 7 both end up as 3, so no DOM is built.
        if (segmentMode < 0 || segmentMode > 3)
            segmentMode = 3;
    }

    public void setElementDelimiterSetting(String s)
    {
        elementDelimiterSetting = s;
    }

    private boolean isResolveXPathOnSet()
    {
        return resolveXPathOnSet;
    }

    public void setResolveXPathOnSet(boolean b)
    {
        resolveXPathOnSet = b;
    }

    public String getExtraData()
    {
        return xpathHelper.getExtraData();
    }

    public String getSegmentIdxPath()
    {
        if (xpathHelper == null)
            return "";
        return xpathHelper.getSegmentIdxPath();
    }

    /**
     * Null, empty and "." pass without change; any other path is selected, which moves currentNode
     * as a side effect, and error 1012 is thrown when no node matches.
     */
    public void validateXPath(String xPath) throws EdiException
    {
        if (xPath == null || xPath.length() == 0 || xPath.equals("."))
            return;

        boolean found = selectXPath(xPath);
        if (!found)
            throw new EdiException(1012, "Invalid XPath.");
    }

    /**
     * Concatenates the XML of each top-level child of the root; the root node itself is not
     * printed, and the result is "" while there is no DOM.
     */
    public String getDocumentXml()
    {
        String xml = "";
        if (document != null)
        {
            DocNode child = document.getFirstChild();
            while (child != null)
            {
                xml += printNodeXml(child, 0);
                child = child.getNextSibling();
            }
        }
        return xml;
    }

    @Override
    protected String getSetting(ParseSetting setting) throws EdiException
    {
        if (setting.isNamed("Encoding"))
        {
            if (setting.isGet())
                return getEncoding();
            setEncoding(setting.getValue());
        }
        else if (setting.isNamed("CrossFieldValidationEnabled"))
        {
            if (setting.isGet())
                return "" + isCrossFieldValidation();
            setCrossFieldValidation(setting.getBooleanValue());
        }
        else if (setting.isNamed("FieldDatatypeValidationEnabled"))
        {
            if (setting.isGet())
                return "" + isFieldDatatypeValidation();
            setFieldDatatypeValidation(setting.getBooleanValue());
        }
        else if (setting.isNamed("ResolveXPathOnSet"))
        {
            if (setting.isGet())
                return "" + isResolveXPathOnSet();
            setResolveXPathOnSet(setting.getBooleanValue());
        }
        else if (setting.isNamed("ElementDelimiter"))
        {
            if (setting.isGet())
                return "" + getElementDelimiter();
            setElementDelimiter(getCharValue(setting));
        }
        else if (setting.isNamed("SegmentDelimiter"))
        {
            if (setting.isGet())
                return "" + getSegmentDelimiter();
            setSegmentDelimiter(getCharValue(setting));
        }
        else if (setting.isNamed("ComponentDelimiter"))
        {
            if (setting.isGet())
                return "" + getComponentDelimiter();
            setComponentDelimiter(getCharValue(setting));
        }
        else if (setting.isNamed("ChangeDelimiterCheck"))
        {
            if (setting.isGet())
                return "" + changeDelimiterCheck;
            changeDelimiterCheck = setting.getBooleanValue();
        }
        else if (setting.isNamed("ReleaseChar"))
        {
            if (setting.isGet())
                return "" + getReleaseChar();
            setReleaseChar(getCharValue(setting));
        }
        else if (setting.isNamed("ConvertToXML"))
        {
            if (setting.isGet())
                return "";
            // Converts the data carried by the setting, not the parsed document.
            return convertToXml(setting.getData());
        }
        else if (setting.isNamed("HasXPath") && !setting.isGet())
        {
            // Returns "true" or "false" for whether a node exists at the given path, without
            // moving currentNode.
            return "" + hasNodeAt(setting.getValue());
        }
        else if ((setting.isNamed("PrintXElements") || setting.isNamed("PrintXML")) && setting.isGet())
        {
            // Either name returns the same document XML on a get.
            return getDocumentXml();
        }
        else if (setting.isNamed("AllowShortISA"))
        {
            if (setting.isGet())
                return "" + isAllowShortIsa();
            // Stored both here and in xpathHelper so resetParse can restore it.
            setAllowShortIsa(setting.getBooleanValue());
        }
        else if (setting.isNamed("ISADelimiter"))
        {
            if (setting.isGet())
                return "" + getIsaDelimiter();
            setIsaDelimiter(setting.getValue());
        }
        else if (setting.isNamed("AllowTrailingSeparator"))
        {
            if (setting.isGet())
                return "" + isAllowTrailingSeparator();
            setAllowTrailingSeparator(setting.getBooleanValue());
        }
        else if (setting.isNamed("UseSchemaId"))
        {
            if (setting.isGet())
                return "" + useSchemaId;
            useSchemaId = setting.getBooleanValue();
        }
        else if (setting.isNamed("PreserveWhitespace"))
        {
            if (setting.isGet())
                return "" + preserveWhitespace;
            // Only stored here; it reaches an X12 handler at the next setMode call.
            preserveWhitespace = setting.getBooleanValue();
        }
        else if (setting.isNamed("ExtraData") && setting.isGet())
        {
            return getExtraData();
        }
        else if (setting.isNamed("SegmentIdxPath") && setting.isGet())
        {
            return getSegmentIdxPath();
        }
        else
            return super.getSetting(setting);
        // Reached after every set branch that does not return its own result.
        return "";
    }

    private char getComponentDelimiter()
    {
        return getDelimiters().getComponentDelimiter();
    }

    /**
     * Throws 1100 unless bit 1 of parseFlags is set or the check is off. For example, with
     * parseFlags 6 (group and transaction bits only), 6 & 1 is 0, so the change is refused.
     */
    private void setComponentDelimiter(char c)
    {
        if (changeDelimiterCheck && (parseFlags & 1) == 0)
            throw new EdiException(1100, "Cannot change delimiter before the 'StartInterchange' event is fired.");
        getDelimiters().setComponentDelimiter(c);
    }

    private char getElementDelimiter()
    {
        return getDelimiters().getElementDelimiter();
    }

    /**
     * Same interchange-open rule as setComponentDelimiter.
     */
    private void setElementDelimiter(char c)
    {
        if (changeDelimiterCheck && (parseFlags & 1) == 0)
            throw new EdiException(1100, "Cannot change delimiter before the 'StartInterchange' event is fired.");
        getDelimiters().setElementDelimiter(c);
    }

    private char getSegmentDelimiter()
    {
        return getDelimiters().getSegmentDelimiter();
    }

    /**
     * Same interchange-open rule as setComponentDelimiter.
     */
    private void setSegmentDelimiter(char c)
    {
        if (changeDelimiterCheck && (parseFlags & 1) == 0)
            throw new EdiException(1100, "Cannot change delimiter before the 'StartInterchange' event is fired.");
        getDelimiters().setSegmentDelimiter(c);
    }

    private char getReleaseChar()
    {
        return getDelimiters().getReleaseChar();
    }

    /**
     * Same interchange-open rule as setComponentDelimiter.
     */
    private void setReleaseChar(char c)
    {
        if (changeDelimiterCheck && (parseFlags & 1) == 0)
            throw new EdiException(1100, "Cannot change delimiter before the 'StartInterchange' event is fired.");
        getDelimiters().setReleaseChar(c);
    }

    /**
     * Reads the flag kept in xpathHelper, which setCrossFieldValidation writes.
     */
    public boolean isCrossFieldValidation()
    {
        return xpathHelper.isCrossFieldValidation();
    }

    public void setCrossFieldValidation(boolean b)
    {
        xpathHelper.setCrossFieldValidation(b);
    }

    private boolean isFieldDatatypeValidation()
    {
        return xpathHelper.isFieldDatatypeValidation();
    }

    protected void setFieldDatatypeValidation(boolean b)
    {
        xpathHelper.setFieldDatatypeValidation(b);
    }

    private boolean isAllowTrailingSeparator()
    {
        return xpathHelper.isAllowTrailingSeparator();
    }

    protected void setAllowTrailingSeparator(boolean b)
    {
        xpathHelper.setAllowTrailingSeparator(b);
    }

    private boolean isAllowShortIsa()
    {
        return xpathHelper.isAllowShortIsa();
    }

    /**
     * Kept in the field as well so a later resetParse can reapply it.
     */
    protected void setAllowShortIsa(boolean b)
    {
        allowShortIsa = b;
        xpathHelper.setAllowShortIsa(b);
    }

    private String getIsaDelimiter()
    {
        return xpathHelper.getIsaDelimiter();
    }

    private void setIsaDelimiter(String delim)
    {
        isaDelimiter = delim;
        xpathHelper.setIsaDelimiter(delim);
    }

    /**
     * Unlike validateXPath, null, empty and "." return false here. On a match it moves
     * currentNode, selects the node's control if it has one and records the path; on no match the
     * earlier selection stays.
     */
    private boolean selectXPath(String xPath) throws EdiException
    {
        boolean selected = false;
        if (xPath == null || xPath.length() == 0 || xPath.equals("."))
            return false;
        if (document == null)
            throw new EdiException(1013, "DOM tree unavailable (set BuildDOM and reparse).");

        DocNode node = findNodeByPath(xPath);
        if (node != null)
        {
            currentNode = node;
            EdiNode control = currentNode.getControl();
            if (control != null)
                control.select();
            currentXPath = xPath;
            // Lets a relative path be stored as the path reported by the node it resolved to.
            if (resolveXPathOnSet)
                currentXPath = node.getPath();
        }
        selected = (node != null);

        return selected;
    }

    private boolean hasNodeAt(String path) throws EdiException
    {
        if (path == null || path.length() == 0 || path.equals("."))
            return false;
        if (document == null)
            throw new EdiException(1013, "DOM tree unavailable (set BuildDOM and reparse).");

        DocNode node = findNodeByPath(path);
        return (node != null);
    }

    /**
     * Insertion type for group and transaction nodes: mode 2 gives 1, and every other mode gives
     * 0.
     */
    private int getStartNodeType()
    {
        switch (getSegmentMode())
        {
            case 0:
            case 1:
                return 0;

            case 2:
                return 1;

            default:
                return 0;
        }
    }

    /**
     * Insertion type for interchange nodes under the root: modes 1 and 2 give 1, and others give
     * 0.
     */
    private int getEndNodeType()
    {
        switch (getSegmentMode())
        {
            case 0:
                return 0;

            case 1:
            case 2:
                return 1;

            default:
                return 0;
        }
    }

    /**
     * Gates every DOM update in the callbacks below.
     */
    private boolean hasDocument()
    {
        // segment mode 3 builds no DOM
        return (getSegmentMode() != 3);
    }

    /**
     * Walks up to the nearest interchange node (type 3); cursorNode ends as null if no ancestor
     * has that type.
     */
    private void moveToInterchangeStart()
    {
        while (cursorNode != null && cursorNode.getType() != 3)
        {
            cursorNode = cursorNode.getParent();
        }
    }

    /**
     * Walks up to the nearest transaction node (type 5), or to null.
     */
    private void moveToTransactionStart()
    {
        while (cursorNode != null && cursorNode.getType() != 5)
        {
            cursorNode = cursorNode.getParent();
        }
    }

    /**
     * Walks up to the nearest group node (type 4), or to null.
     */
    private void moveToGroupStart()
    {
        while (cursorNode != null && cursorNode.getType() != 4)
        {
            cursorNode = cursorNode.getParent();
        }
    }

    /**
     * Uses the first attribute's text as an int, which the end events report as the count; a
     * control with no attributes yields 0.
     */
    private int getControlCountOf(EdiNode control)
    {
        int count = 0;
        if (control.getAttributeCount() <= 0)
            return count;

        return XmlUtils.toInt(control.getAttribute(0).getText());
    }

    /**
     * An absolute path such as "/a/b" becomes "root/a/b" and starts at the document node, while a
     * relative path starts at currentNode, or at the document when nothing is selected. Empty
     * tokens are skipped, so "a//b" yields the tokens a and b. With no tokens the start node
     * itself is returned.
     */
    private DocNode findNodeByPath(String xPath)
    {
        DocNode node = null;
        boolean absolutePath = false;

        if (xPath.startsWith("/"))
        {
            absolutePath = true;
            xPath = "root" + xPath;
        }

        DocNode startNode = null;
        if (absolutePath || currentNode == null)
            startNode = document;
        else
            startNode = currentNode;

        PathTokenizer tok = new PathTokenizer(xPath, "/");
        tok.setSkipEmpty(true);
        node = startNode;
        if (tok.hasMoreTokens() && startNode != null)
            node = startNode.find(tok, absolutePath);

        return node;
    }

    /**
     * Maps this handler's format to the converter's format, always with output mode 0: 0→1, 1→0,
     * 3→2, 4→3, 5→4. Any other format, such as 2, leaves the converter's own setting.
     */
    private String convertToXml(String data)
    {
        String xml = "";
        XmlConverter cvt = new XmlConverter(null, new Object());
        cvt.setSchemaSource(getSchemaSource());
        cvt.setData(data);
        if (getFormat() == 0)
        {
            cvt.setFormat(1);
            cvt.setOutputMode(0);
        }
        else if (getFormat() == 1)
        {
            cvt.setFormat(0);
            cvt.setOutputMode(0);
        }
        else if (getFormat() == 3)
        {
            cvt.setFormat(2);
            cvt.setOutputMode(0);
        }
        else if (getFormat() == 4)
        {
            cvt.setFormat(3);
            cvt.setOutputMode(0);
        }
        else if (getFormat() == 5)
        {
            cvt.setFormat(4);
            cvt.setOutputMode(0);
        }
        cvt.convert();
        xml = cvt.getResult();

        return xml;
    }

    /**
     * Indents two spaces per level and ends lines with CRLF. A non-empty tag becomes a tag
     * attribute, control attributes follow with only their values escaped, and a node without
     * children closes itself.
     */
    private String printNodeXml(DocNode node, int indent)
    {
        StringBuilder sb = new StringBuilder();
        String pad = "";
        for (int i = 0; i < indent; i++)
        {
            pad += "  ";
        }
        sb.append(pad);
        sb.append("<");
        sb.append(node.getName());
        if (!XmlUtils.isEmpty(node.getTag()))
        {
            sb.append(" tag=\"");
            sb.append(node.getTag());
            sb.append("\"");
        }

        EdiNode attributes = node.getControl();
        if (attributes != null)
        {
            for (int i = 0; i < attributes.getAttributeCount(); i++)
            {
                NodeAttribute attr = attributes.getAttribute(i);
                sb.append(" ");
                sb.append(attr.getName());
                sb.append("=\"");
                X12ControlHandler.appendEscaped(attr.getValue(), sb);
                sb.append("\"");
            }
        }

        DocNode child = node.getFirstChild();
        if (child == null)
        {
            sb.append("/>\r\n");
        }
        else
        {
            sb.append(">\r\n");
            while (child != null)
            {
                sb.append(printNodeXml(child, indent + 1));
                child = child.getNextSibling();
            }
            sb.append(pad);
            sb.append("</");
            sb.append(node.getName());
            sb.append(">\r\n");
        }

        return sb.toString();
    }

    @Override
    public void startInterchange(EdiNode control)
    {
        currentControl = control;
        parseFlags |= 1;

        if (hasDocument())
        {
            cursorNode = factory.createControlNode(3, control);
            if (document == null)
                document = factory.createNode(6);
            document.insertChild(cursorNode, getEndNodeType());
        }

        String controlNumber = "";
        ControlHandler handler = getControlHandler();
        try
        {
            // If the lookup fails, the error is reported at the position just after the control's
            // last attribute, and the event still fires with the number left as "".
            controlNumber = handler.getInterchangeControlNumber(control);
        }
        catch (Exception e)
        {
            // A missing interchange control number is reported and parsing goes on with controlNumber as "".
            reportError(10, 
               "IX Control Number is missing.",
               control.getOrdinal(), control.getXPath(), 
               "000", "8", "1",
               (control.getAttributeCount() + 1),
               control.getPosition(control.getAttributeCount() + 1),
               control.getElementNumber(control.getAttributeCount() + 1));
        }

        if (secondaryListener != null)
            secondaryListener.startInterchange(control);

        onStartInterchange(control.getXPath(), controlNumber, xpathHelper.getExtraData());
    }

    @Override
    public void endInterchange(EdiNode control)
    {
        // Clearing bit 1 closes the delimiter-change window again; the cursor climbs to the
        // interchange node and then to its parent.
        currentControl = control;
        parseFlags &= ~1;

        if (hasDocument())
        {
            moveToInterchangeStart();
            cursorNode = cursorNode.getParent();
        }

        String controlNumber = "";
        ControlHandler handler = getControlHandler();
        try
        {
            // Only EdiException is caught here, whereas startInterchange catches any Exception.
            controlNumber = handler.getEndControlNumber(control);
        }
        catch (EdiException e)
        {
            reportError(10, 
               "IX End Control Number is missing.",
               control.getOrdinal(), control.getXPath(), 
               "000", "8", "1",
               (control.getAttributeCount() + 1),
               control.getPosition(control.getAttributeCount() + 1),
               control.getElementNumber(control.getAttributeCount() + 1));
        }

        if (secondaryListener != null)
            secondaryListener.endInterchange(control);

        onEndInterchange(control.getXPath(), controlNumber, xpathHelper.getExtraData());
    }

    @Override
    public void startFunctionalGroup(EdiNode control)
    {
        currentControl = control;
        // The group node is inserted under the current cursor, which in normal nesting is the open
        // interchange node, and becomes the new cursor.
        parseFlags |= 2;

        if (hasDocument())
        {
            DocNode node = factory.createControlNode(4, control);
            cursorNode.insertChild(node, getStartNodeType());
            cursorNode = node;
        }

        String controlNumber = "";
        ControlHandler handler = getControlHandler();
        try
        {
            controlNumber = handler.getGroupControlNumber(control);
        }
        catch (EdiException e)
        {
            // Only code 1011 is reported and parsing continues; any other code propagates before
            // the monitor and listener are notified.
            if (e.getCode() == 1011)
            {
                reportError(10, 
                   EdiException.messageOf(e),
                   control.getOrdinal(), control.getXPath(), 
                   "024", "8", "1",
                   (control.getAttributeCount() + 1),
                   control.getPosition(control.getAttributeCount() + 1),
                   control.getElementNumber(control.getAttributeCount() + 1));
            }
            else
                throw e;
        }

        if (secondaryListener != null)
            secondaryListener.startFunctionalGroup(control);

        onStartFunctionalGroup(control.getXPath(), controlNumber, xpathHelper.getExtraData());
    }

    @Override
    public void endFunctionalGroup(EdiNode control)
    {
        currentControl = control;
        parseFlags &= ~2;

        if (hasDocument())
        {
            // Climbs to the group node and then to its parent, discarding any deeper position.
            moveToGroupStart();
            cursorNode = cursorNode.getParent();
        }

        String controlNumber = "";
        ControlHandler handler = getControlHandler();
        try
        {
            controlNumber = handler.getEndControlNumber(control);
        }
        catch (EdiException e)
        {
            reportError(10, 
               "GS End Control Number is missing.",
               control.getOrdinal(), control.getXPath(), 
               "000", "8", "1",
               (control.getAttributeCount() + 1),
               control.getPosition(control.getAttributeCount() + 1),
               control.getElementNumber(control.getAttributeCount() + 1));
        }

        if (secondaryListener != null)
            secondaryListener.endFunctionalGroup(control);

        // The group end reaches listeners through onFieldEnd, with the control number as the value
        // and the count from getControlCountOf in the level argument.
        onFieldEnd(control.getXPath(), controlNumber, getControlCountOf(control), xpathHelper.getExtraData());
    }

    @Override
    public void startTransaction(EdiNode control)
    {
        currentControl = control;
        // The transaction node nests under the current cursor, normally the open group, and
        // becomes the cursor.
        parseFlags |= 4;

        if (hasDocument())
        {
            DocNode node = factory.createControlNode(5, control);
            cursorNode.insertChild(node, getStartNodeType());
            cursorNode = node;
        }

        ControlHandler handler = getControlHandler();
        String type = handler.getTransactionType(control);
        String name = handler.getTransactionName(control);

        if (secondaryListener != null)
            secondaryListener.startTransaction(control);

        // Transactions go out as onStartTransaction with type and name; there is no error handling around
        // these lookups.
        onStartTransaction(control.getXPath(), type, name, xpathHelper.getExtraData());
    }

    @Override
    public void endTransaction(EdiNode control)
    {
        currentControl = control;
        // Climbs to the transaction node and then to its parent, normally the group.
        parseFlags &= ~4;

        if (hasDocument())
        {
            moveToTransactionStart();
            cursorNode = cursorNode.getParent();
        }

        String controlNumber = "";
        ControlHandler handler = getControlHandler();
        try
        {
            controlNumber = handler.getEndControlNumber(control);
        }
        catch (EdiException e)
        {
            reportError(10, 
               "TX End Control Number is missing.",
               control.getOrdinal(), control.getXPath(), 
               "000", "8", "1",
               (control.getAttributeCount() + 1),
               control.getPosition(control.getAttributeCount() + 1),
               control.getElementNumber(control.getAttributeCount() + 1));
        }

        if (secondaryListener != null)
            secondaryListener.endTransaction(control);

        // Reports the end control number and the count taken from the control's first attribute.
        onEndTransaction(control.getXPath(), controlNumber, getControlCountOf(control), xpathHelper.getExtraData());
    }

    @Override
    public void startSegment(String segment)
    {
        if (hasDocument())
        {
            DocNode node = factory.createSegmentNode(2, segment);
            cursorNode.appendChild(node);
            cursorNode = node;
        }

        onStartSegment(segment);
    }

    @Override
    public void endElement()
    {
        if (hasDocument())
            cursorNode = cursorNode.getParent();
        endSegment();
    }

    @Override
    public void segmentRead(EdiNode control)
    {
        currentControl = control;
        if (hasDocument())
        {
            DocNode node = factory.createControlNode(1, control);
            cursorNode.appendChild(node);
        }

        onFieldEnd(control.getXPath(), control.getValue(), control.getLevel(), xpathHelper.getExtraData());
    }

    @Override
    public void onText(String text)
    {

    }

    @Override
    public void onEvent(EdiNode e)
    {

    }

    @Override
    public void selectSchema(ControlHandler handler, String transactionSetId)
    {
        SegmentSchema schema = findSchema(transactionSetId);

        if (schema == null)
        {
            onSchemaNotFound(transactionSetId, getSchemaFormat());
            schema = findSchema(transactionSetId);
        }

        if (schema == null)
        {
            String msg = "Could not find schema for transaction set " + transactionSetId;
            onMessage(1005, msg);          
        }

        xpathHelper.setSchema(schema);
    }

    @Override
    public void onMessage(int msgCode, String msgText)
    {
        // Each forwarding method below does nothing when no EventSink was supplied.
        if (listener != null)
            listener.onMessage(msgCode, msgText);
    }

    public void onSchemaNotFound(String transactionSetId, String schemaFormat)
    {
        if (listener != null)
            listener.onSchemaNotFound(transactionSetId, schemaFormat);
    }

    @Override
    public void onSegmentError(int errorCode, String errorText, int sevCode, String recId, String elemValue, String elemId, String xpath, int segNum, int posInSeg, int elemNum)
    {
        // The secondary monitor receives the position details as well, while the main listener
        // gets the arguments only up to the segment number.
        if (secondaryListener != null)
            secondaryListener.onSegmentError(errorCode, errorText, sevCode, recId, elemValue, elemId, xpath, segNum, elemNum, posInSeg);

        if (listener != null)
            listener.onSegmentError(errorCode, errorText, sevCode, recId, elemValue, elemId, xpath, segNum);
    }

    public void onStartInterchange(String xpath, String controlNumber, String extraData)
    {
        if (listener != null)
            listener.onStartInterchange(xpath, controlNumber, extraData);
    }

    public void onStartFunctionalGroup(String xpath, String controlNumber, String extraData)
    {
        if (listener != null)
            listener.onStartFunctionalGroup(xpath, controlNumber, extraData);
    }

    public void onStartTransaction(String xpath, String type, String name, String extraData)
    {
        if (listener != null)
            listener.onStartTransaction(xpath, type, name, extraData);
    }

    public void onStartSegment(String segmentName)
    {
        if (listener != null)
            listener.onStartSegment(segmentName);
    }

    public void endSegment()
    {
        if (listener != null)
            listener.endSegment();
    }

    public void onEndTransaction(String xpath, String controlNumber, int count, String extraData)
    {
        if (listener != null)
            listener.onEndTransaction(xpath, controlNumber, count, extraData);
    }

    public void onFieldEnd(String xpath, String value, int level, String extraData)
    {
        if (listener != null)
            listener.onFieldEnd(xpath, value, level, extraData);
    }

    public void onEndInterchange(String xpath, String controlNumber, String extraData)
    {
        if (listener != null)
            listener.onEndInterchange(xpath, controlNumber, extraData);
    }

    public void onCompositeEnd(String xpath, String name, String value, String extraData)
    {
        if (listener != null)
            listener.onCompositeEnd(xpath, name, value, extraData);
    }
}
