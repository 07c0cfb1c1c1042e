package DorneRex;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Reads the value at its path as properties named by the paths of its values, such as
 * QueryExecution.Status.State.
 */
public class PropertiesResponseParser extends TypedResponseParser<ConnectionProperties>
{
    @Override
    protected ConnectionProperties read(JsonNode node, JsonNode document) throws DatabaseException
    {
        // One bag for the whole value, where the list parser makes one per element.
        return flatten(node);
    }
}
