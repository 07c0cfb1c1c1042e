package DorneRex;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Reads each element of the array at its path as properties, such as the NamedQueries.
 */
public class PropertiesListResponseParser extends TypedResponseParser<ConnectionProperties[]>
{
    @Override
    protected ConnectionProperties[] read(JsonNode node, JsonNode document) throws DatabaseException
    {
        // One bag per array element, in array order; an empty array gives an empty result.
        ConnectionProperties[] result = new ConnectionProperties[node.size()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = flatten(node.get(i));
        }
        return result;
    }
}
