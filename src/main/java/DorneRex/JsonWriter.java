package DorneRex;

import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.math.BigDecimal;

/**
 * Builds a JSON document from values put at paths such as /json/A/B or /json/A[0]. Objects on a path
 * are made as needed and merge with those already there; members keep the order they were put in.
 */
public class JsonWriter
{
    private final ObjectNode root = JsonNodeFactory.instance.objectNode();
    private boolean lenient;

    /**
     * A lenient writer that holds nothing writes "" instead of "{}".
     */
    public void setLenient(boolean lenient)
    {
        this.lenient = lenient;
    }

    /**
     * Puts a value at the path; a null value puts nothing.
     * @param path the path under /json, whose last step may be an array element name[i]
     * @param value the value; its text is written
     * @param option STRING to quote the text, NUMBER to write it as a number
     */
    public void put(String path, Object value, JsonOption option)
    {
        if (value == null)
        {
            return;
        }
        // Strips "/json" or "/json/": "/json/A/B" gives the steps A and B.
        String[] steps = path.replaceFirst("^/json/?", "").split("/");
        ObjectNode parent = root;
        for (int i = 0; i < steps.length - 1; i++)
        {
            JsonNode child = parent.get(steps[i]);
            // A member on the path that is not an object is replaced by a new empty object, and
            // its old value is lost.
            parent = child instanceof ObjectNode ? (ObjectNode) child : parent.putObject(steps[i]);
        }
        String last = steps[steps.length - 1];
        // For NUMBER, text that is not a decimal number throws NumberFormatException.
        JsonNode node = option == JsonOption.NUMBER ? JsonNodeFactory.instance.numberNode(new BigDecimal(value.toString()))
                : JsonNodeFactory.instance.textNode(value.toString());
        int bracket = last.indexOf('[');
        if (bracket < 0)
        {
            parent.set(last, node);
            return;
        }
        String name = last.substring(0, bracket);
        // "A[2]" gives name A and index 2; the last character is taken to be the closing bracket.
        int index = Integer.parseInt(last.substring(bracket + 1, last.length() - 1));
        // A member of that name that is not an array is replaced by a new array.
        ArrayNode array = parent.get(name) instanceof ArrayNode ? (ArrayNode) parent.get(name) : parent.putArray(name);
        // An index past the end appends instead of padding: A[5] on an empty array becomes element
        // 0.
        if (index < array.size())
        {
            array.set(index, node);
        }
        else
        {
            array.add(node);
        }
    }

    /** The text escaped for use inside a JSON string; null gives "". */
    public static String escape(String text)
    {
        return text == null ? "" : new String(JsonStringEncoder.getInstance().quoteAsString(text));
    }

    @Override
    public String toString()
    {
        // Only a lenient writer with no members gives ""; otherwise an empty root still prints as
        // {}.
        return lenient && root.isEmpty() ? "" : root.toString();
    }
}
