package DorneRex;

import java.util.ArrayList;

/**
 * Told of what a parser reads: the decoded text, the nodes, and the records it makes.
 */
public interface ParseEventListener
{
    /**
     * Only ch[start] up to ch[start + length - 1] hold the text.
     */
    void onCharacters(char[] ch, int start, int length) throws Exception;

    void onNodeStart(String nodeName, int nodeType, String nodeValue);

    void onNodeValue(int nodeType, String nodeValue);

    void onNodeEnd(String nodeName, int nodeType, String nodeValue);

    void onAttribute(int nodeId, String name, String value);

    void onElementStart(String tagName, boolean[] attributes);

    void onElementEnd(String nodeName);

    /** A batch of records, each a copy the listener may keep. */
    void processRows(ArrayList<ConnectionProperties> records) throws ServiceException;

    void processRow(ConnectionProperties record);

    void onColumns(int columnCount, String columnTag);
}
