package DorneRex;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Reads a page of ListDatabases: the name and description of each database of the DatabaseList,
 * and the NextToken.
 */
public class ListResponseParser extends TypedResponseParser<Responses.ListResponse>
{
    @Override
    protected void prepare()
    {
        path = "DatabaseList";
    }

    @Override
    protected Responses.ListResponse read(JsonNode node, JsonNode document)
    {
        ResultCleaner.Cursor cursor = new ResultCleaner.Cursor();
        // A missing or empty DatabaseList gives a cursor with no entries, though still with its
        // token.
        for (JsonNode database : node)
        {
            cursor.entries.put(database.path("Name").asText(), ResultCleaner.text(database.path("Description")));
        }
        // The token sits at the document's root, beside DatabaseList, not inside it.
        cursor.nextToken = ResultCleaner.text(document.path("NextToken"));
        return cursor;
    }
}
