package DorneRex;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Reads an answer that holds nothing but its success.
 */
public class StatusResponseParser extends TypedResponseParser<Responses.StatusResponse>
{
    @Override
    protected Responses.StatusResponse read(JsonNode node, JsonNode document)
    {
        // The node is not read; every answer gives a new, empty StatusResponse.
        return new Responses.StatusResponse();
    }
}
