/*
 * read turns each element of the node into a ResultCleaner.TableMetadata and takes the paging
 * token from the whole document.
 */
package DorneRex;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Reads a page of ListTableMetadata: the tables of the TableMetadataList and the NextToken.
 */
public class ResultResponseParser extends TypedResponseParser<Responses.ResultResponse>
{
    @Override
    protected void prepare()
    {
        path = "TableMetadataList";
    }

    @Override
    protected Responses.ResultResponse read(JsonNode node, JsonNode document)
    {
        ResultCleaner.Page page = new ResultCleaner.Page();
        for (JsonNode table : node)
        {
            // Keys are lower-cased, so tables whose names differ only in case overwrite one
            // another and the later one is kept.
            page.tables.put(table.path("Name").asText().toLowerCase(), ResultCleaner.TableMetadata.read(table));
        }
        // This is null when NextToken is missing or null, which marks the last page.
        page.nextToken = ResultCleaner.text(document.path("NextToken"));
        return page;
    }
}
