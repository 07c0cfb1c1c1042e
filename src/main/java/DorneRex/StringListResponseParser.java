package DorneRex;

import com.fasterxml.jackson.databind.JsonNode;
import java.util.ArrayList;

/**
 * Reads the texts of the array at its path, such as the NamedQueryIds.
 */
public class StringListResponseParser extends TypedResponseParser<ArrayList<String>>
{
    @Override
    protected ArrayList<String> read(JsonNode node, JsonNode document)
    {
        ArrayList<String> result = new ArrayList<>();
        // A missing or scalar node has no elements, so the list is then empty.
        node.forEach(item -> result.add(item.asText()));
        return result;
    }
}
