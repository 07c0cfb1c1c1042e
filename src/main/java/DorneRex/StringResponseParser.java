package DorneRex;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Reads the text of the value at its path: a value's text, or the JSON of an object or array;
 * null when the answer has none.
 */
public class StringResponseParser extends TypedResponseParser<String>
{
    @Override
    protected String read(JsonNode node, JsonNode document)
    {
        // JSON null and an absent path both give null; an object gives its JSON text, such as
        // {"a":1}.
        return node.isMissingNode() || node.isNull() ? null : node.isValueNode() ? node.asText() : node.toString();
    }
}
