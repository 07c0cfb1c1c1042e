package DorneRex;

import java.util.List;

/**
 * One segment as the EDI reader read it: its elements as attributes (indexed from 0), its
 * number in the interchange, its XPath, its text and its depth.
 */
public class EdiNode
{
    private final XPathHelper reader;
    private final String name;
    private final List<NodeAttribute> attributes;
    private final List<Integer> positions;
    private final int ordinal;
    private final String xpath;
    private final String value;
    private final int level;
    private final char componentDelimiter;

    /**
     * The lists are stored by reference, not copied, so later changes by the caller show through
     * this node.
     */
    public EdiNode(XPathHelper reader, String name, List<NodeAttribute> attributes, List<Integer> positions,
        int ordinal, String xpath, String value, int level, char componentDelimiter)
    {
        this.reader = reader;
        this.name = name;
        this.attributes = attributes;
        this.positions = positions;
        this.ordinal = ordinal;
        this.xpath = xpath;
        this.value = value;
        this.level = level;
        this.componentDelimiter = componentDelimiter;
    }

    /** Makes this the reader's current segment. */
    public void select()
    {
        reader.setCurrent(this);
    }

    public String getName()
    {
        return name;
    }

    public int getAttributeCount()
    {
        return attributes.size();
    }

    public NodeAttribute getAttribute(int index)
    {
        return attributes.get(index);
    }

    public int getOrdinal()
    {
        return ordinal;
    }

    public String getXPath()
    {
        return xpath;
    }

    /** The offset of element n (from 1) in the segment text; past the last one, the text's length. */
    public int getPosition(int n)
    {
        // n counts from 1, so n=1 gives positions[0]. An n of 0, a negative n or one past the list
        // gives value.length(), which callers can use as an end offset.
        return n >= 1 && n <= positions.size() ? positions.get(n - 1) : value.length();
    }

    /** The element number of element n, at most one past the last element. */
    public int getElementNumber(int n)
    {
        // Clamped at the top only: with 3 attributes n=7 gives 4, while an n below 1 is returned
        // unchanged.
        return Math.min(n, attributes.size() + 1);
    }

    public String getValue()
    {
        return value;
    }

    public int getLevel()
    {
        return level;
    }

    public char getComponentDelimiter()
    {
        return componentDelimiter;
    }
}
