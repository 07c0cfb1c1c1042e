/*
 * Holds the four delimiter characters an EDI reader splits on, as plain mutable fields that start
 * as ':' for components, '*' for elements and '~' for segments, with no checks on values given to
 * the setters.
 */
package DorneRex;

/**
 * The delimiters the EDI reader is using.
 */
public class EdiDelimiters
{
    private char componentDelimiter = ':';
    private char elementDelimiter = '*';
    private char segmentDelimiter = '~';
    /**
     * Starts as the char with code 0, the same value EdiParserBase.getCharValue returns for an
     * empty setting.
     */
    private char releaseChar = 0;

    public char getComponentDelimiter()
    {
        return componentDelimiter;
    }

    public void setComponentDelimiter(char c)
    {
        componentDelimiter = c;
    }

    public char getElementDelimiter()
    {
        return elementDelimiter;
    }

    public void setElementDelimiter(char c)
    {
        elementDelimiter = c;
    }

    public char getSegmentDelimiter()
    {
        return segmentDelimiter;
    }

    public void setSegmentDelimiter(char c)
    {
        segmentDelimiter = c;
    }

    public char getReleaseChar()
    {
        return releaseChar;
    }

    public void setReleaseChar(char c)
    {
        releaseChar = c;
    }
}
