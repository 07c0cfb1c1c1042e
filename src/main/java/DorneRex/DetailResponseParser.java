/*
 * Points the typed parser at the TableMetadata member and passes that node to
 * ResultCleaner.TableMetadata.read, ignoring the whole document.
 */
package DorneRex;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Reads the TableMetadata of GetTableMetadata.
 */
public class DetailResponseParser extends TypedResponseParser<Responses.DetailResponse>
{
    @Override
    protected void prepare()
    {
        path = "TableMetadata";
    }

    @Override
    protected Responses.DetailResponse read(JsonNode node, JsonNode document)
    {
        return ResultCleaner.TableMetadata.read(node);
    }
}
