package DorneRex;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;

/**
 * Takes the JSON text of an answer in pieces and, at its end, gives the document to its handler.
 */
public class StreamParser
{
    /**
     * One mapper serves every parser; Jackson's ObjectMapper may be shared between threads once it
     * is configured.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * The pieces from every parse call build up here until finish reads them as one text.
     */
    private final StringBuilder text = new StringBuilder();
    private TypedResponseParser handler;

    /**
     * @param connection the connection the answer is read for
     */
    public StreamParser(Connection2 connection)
    {
    }

    public void setHandler(TypedResponseParser handler)
    {
        this.handler = handler;
    }

    public void parse(char[] ch, int start, int length)
    {
        text.append(ch, start, length);
    }

    /**
     * Reads the whole text; an empty answer stands for an empty object.
     * @throws DatabaseException when the text is not JSON
     */
    public void finish() throws DatabaseException
    {
        try
        {
            // The handler must be set before finish. An empty answer is read as {}, so the handler
            // always gets an object node.
            handler.onDocument(JSON.readTree(text.length() == 0 ? "{}" : text.toString()));
        }
        catch (IOException ex)
        {
            throw new DatabaseException(null, "Unable to parse the response: " + ex.getMessage(), ex);
        }
    }
}
