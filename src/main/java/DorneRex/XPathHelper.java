/*
 * Walks the text one segment at a time: UNA, UNB and ISA set the delimiters held in the parser's
 * EdiDelimiters, each segment is split into elements, given an indexed path, and passed to the
 * callback. Envelope openers push their path and a fresh tag-count map onto two parallel stacks,
 * and closers pop them. So a segment's path is its envelope's path plus its tag and its occurrence
 * within that envelope. parse needs the callback set, and needs the control handler for UNB, ST
 * and UNH segments.
 */
package DorneRex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The EDI reader: tokenizes X12 (from its ISA) and EDIFACT (from UNA or UNB) text with the
 * parser's delimiters and sends the envelope and segment events to its callback in document
 * order. It keeps the options of a parse and the segment it is on.
 */
public class XPathHelper
{
    private final EdiParserBase parser;
    private ParserCallback callback;
    private ControlHandler controlHandler;
    private SegmentSchema schema;
    private boolean allowShortIsa;
    private String isaDelimiter = "";
    private boolean crossFieldValidation;
    private boolean fieldDatatypeValidation;
    private boolean allowTrailingSeparator = true;
    private String extraData = "";
    private EdiNode current;
    /**
     * Paths of the open envelopes, innermost on top. counts runs parallel to it, holding one
     * tag-count map per level.
     */
    private final Deque<String> openPaths = new ArrayDeque<>();
    private final Deque<Map<String, Integer>> counts = new ArrayDeque<>();
    /**
     * The segment's position within its interchange, restarted at 1 by each ISA or UNB.
     */
    private int ordinal;

    public XPathHelper(EdiParserBase parser)
    {
        this.parser = parser;
        parser.setReader(this);
    }

    public void setCallback(ParserCallback callback)
    {
        this.callback = callback;
    }

    public void setControlHandler(ControlHandler handler)
    {
        controlHandler = handler;
    }

    public void setSchema(SegmentSchema schema)
    {
        this.schema = schema;
    }

    public void reset()
    {
        // Clears the per-parse state, including allowShortIsa and isaDelimiter. The callback,
        // control handler and the validation and trailing-separator flags are kept.
        schema = null;
        allowShortIsa = false;
        isaDelimiter = "";
        extraData = "";
        current = null;
        openPaths.clear();
        counts.clear();
        ordinal = 0;
    }

    public boolean isAllowShortIsa()
    {
        return allowShortIsa;
    }

    public void setAllowShortIsa(boolean allow)
    {
        allowShortIsa = allow;
    }

    public String getIsaDelimiter()
    {
        return isaDelimiter;
    }

    /** When set, its first character is the segment terminator instead of the one after ISA16. */
    public void setIsaDelimiter(String delimiter)
    {
        isaDelimiter = delimiter == null ? "" : delimiter;
    }

    public boolean isCrossFieldValidation()
    {
        return crossFieldValidation;
    }

    public void setCrossFieldValidation(boolean b)
    {
        crossFieldValidation = b;
    }

    public boolean isFieldDatatypeValidation()
    {
        return fieldDatatypeValidation;
    }

    public void setFieldDatatypeValidation(boolean b)
    {
        fieldDatatypeValidation = b;
    }

    public boolean isAllowTrailingSeparator()
    {
        return allowTrailingSeparator;
    }

    public void setAllowTrailingSeparator(boolean b)
    {
        allowTrailingSeparator = b;
    }

    /** Non-EDI text found before the current segment. */
    public String getExtraData()
    {
        return extraData;
    }

    /** The indexed path of the current segment. */
    public String getSegmentIdxPath()
    {
        return current == null ? "" : current.getXPath();
    }

    void setCurrent(EdiNode node)
    {
        current = node;
    }

    public void parse(String text)
    {
        EdiDelimiters d = parser.getDelimiters();
        int pos = 0;
        while (true)
        {
            int start = pos;
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
                pos++;
            extraData = text.substring(start, pos).trim();
            if (pos >= text.length())
                break;
            int end;
            // A UNA needs all nine of its characters. "UNA:+.? '" gives component ':', element
            // '+', release '?' and terminator apostrophe; offsets 5 and 7 are ignored, and UNA
            // sends no segment event.
            if (text.startsWith("UNA", pos) && text.length() >= pos + 9)
            {
                d.setComponentDelimiter(text.charAt(pos + 3));
                d.setElementDelimiter(text.charAt(pos + 4));
                d.setReleaseChar(text.charAt(pos + 6));
                d.setSegmentDelimiter(text.charAt(pos + 8));
                parser.setMode(1);
                pos += 9;
                continue;
            }
            if (text.startsWith("ISA", pos))
                end = readIsa(text, pos, d);
            else
            {
                // Any UNB sets the EDIFACT default delimiters, overriding an earlier UNA, unless
                // the control handler reports type 1.
                if (text.startsWith("UNB", pos) && controlHandler.getType() != 1)
                {
                    d.setComponentDelimiter(':');
                    d.setElementDelimiter('+');
                    d.setReleaseChar('?');
                    d.setSegmentDelimiter('\'');
                    parser.setMode(1);
                }
                end = findTerminator(text, pos, d);
            }
            segment(text.substring(pos, end), d);
            // Skips the terminator itself. At the end of the text, end equals the length, so the
            // next pass exits.
            pos = end + 1;
        }
    }

    /** Takes the delimiters from the ISA; returns the offset of its terminator. */
    private int readIsa(String text, int pos, EdiDelimiters d)
    {
        char element = text.charAt(pos + 3);
        // A standard ISA is fixed width, so the component separator ISA16 sits 104 characters in.
        int isa16 = pos + 104;
        if (allowShortIsa)
        {
            isa16 = pos;
            // With short ISAs allowed, ISA16 starts just after the 16th element delimiter instead.
            // If fewer than 16 delimiters exist, indexOf yields -1, isa16 becomes 0, and the check
            // below fails.
            for (int i = 0; i < 16 && isa16 >= 0; i++)
                isa16 = text.indexOf(element, isa16 + 1);
            isa16++;
        }
        // The character before ISA16 must be the element delimiter, and a terminator character
        // must follow ISA16.
        if (isa16 <= 0 || isa16 + 1 >= text.length() || text.charAt(isa16 - 1) != element)
            throw new EdiException(1001, "Invalid ISA segment.");
        d.setElementDelimiter(element);
        d.setComponentDelimiter(text.charAt(isa16));
        d.setSegmentDelimiter(isaDelimiter.length() > 0 ? isaDelimiter.charAt(0) : text.charAt(isa16 + 1));
        // X12 has no release character; 0 turns off release handling in findTerminator and
        // segment.
        d.setReleaseChar((char) 0);
        parser.setMode(2);
        return isa16 + 1;
    }

    private static int findTerminator(String text, int pos, EdiDelimiters d)
    {
        for (int i = pos; i < text.length(); i++)
        {
            char c = text.charAt(i);
            // A release character skips the character after it, so an escaped terminator does not
            // end the segment.
            if (c == d.getReleaseChar() && c != 0)
                i++;
            else if (c == d.getSegmentDelimiter())
                return i;
        }
        return text.length();
    }

    private void segment(String text, EdiDelimiters d)
    {
        List<String> values = new ArrayList<>();
        List<Integer> positions = new ArrayList<>();
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            // A release character at the very end of the segment is kept as a literal character.
            if (c == d.getReleaseChar() && c != 0 && i + 1 < text.length())
                value.append(text.charAt(++i));
            else if (c == d.getElementDelimiter())
            {
                values.add(value.toString());
                positions.add(i + 1);
                value.setLength(0);
            }
            else
                value.append(c);
        }
        // The value after the last delimiter is always added, so "N1*AB*" yields the elements AB
        // and an empty last one.
        values.add(value.toString());
        String tag = values.remove(0).trim();

        if (tag.equals("ISA") || tag.equals("UNB"))
            ordinal = 0;
        ordinal++;
        // Segments before any envelope share a base count map that is pushed on first use.
        if (counts.isEmpty())
            counts.push(new HashMap<>());
        // merge yields the running count of this tag under the current parent, so the second N1 in
        // a transaction gets [2].
        int index = counts.peek().merge(tag, 1, Integer::sum);
        String xpath = (openPaths.isEmpty() ? "" : openPaths.peek()) + "/" + tag + "[" + index + "]";
        List<NodeAttribute> attributes = new ArrayList<>();
        for (int i = 0; i < values.size(); i++)
            attributes.add(new NodeAttribute(String.format("%s%02d", tag, i + 1), values.get(i)));
        EdiNode node = new EdiNode(this, tag, attributes, positions, ordinal, xpath, text,
            openPaths.size() + 1, d.getComponentDelimiter());
        current = node;

        // A trailing separator leaves an empty last element. It is reported as error 11, but
        // parsing goes on.
        if (!allowTrailingSeparator && values.size() > 0 && values.get(values.size() - 1).isEmpty())
            callback.onSegmentError(11, "Trailing separator found.", ordinal, xpath, "", "", "", values.size(),
                node.getPosition(values.size()), values.size());

        switch (tag)
        {
            case "ISA": case "UNB":
                open(xpath);
                callback.startInterchange(node);
                break;
            case "GS": case "UNG":
                open(xpath);
                callback.startFunctionalGroup(node);
                break;
            case "ST": case "UNH":
                open(xpath);
                // The schema is chosen from the control handler's transaction type before
                // startTransaction, so the callback already has it for the transaction's segments.
                callback.selectSchema(controlHandler, controlHandler.getTransactionType(node));
                callback.startTransaction(node);
                break;
            case "SE": case "UNT":
                // The xpath was built before the pop, so a trailer's path lies inside the envelope
                // it closes.
                close();
                callback.endTransaction(node);
                break;
            case "GE": case "UNE":
                close();
                callback.endFunctionalGroup(node);
                break;
            case "IEA": case "UNZ":
                close();
                callback.endInterchange(node);
                break;
            default:
                callback.startSegment(tag);
                callback.segmentRead(node);
                callback.endElement();
        }
    }

    private void open(String xpath)
    {
        openPaths.push(xpath);
        counts.push(new HashMap<>());
    }

    private void close()
    {
        // An unmatched closer is ignored, and the stacks stay as they are.
        if (!openPaths.isEmpty())
        {
            openPaths.pop();
            counts.pop();
        }
    }
}
