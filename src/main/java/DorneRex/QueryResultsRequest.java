package DorneRex;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * One page of GetQueryResultsStream: a QueryResultHandler for the answer at the streaming URL, that
 * keeps the service's NextToken instead of handing it to the page provider.
 */
public class QueryResultsRequest extends QueryResultHandler
{
    private String nextToken;

    public QueryResultsRequest(Connection2 frame, MetadataListener callback, String queryId, ConnectionProperties props,
            String statementType) throws DatabaseException
    {
        super(frame, callback, queryId, props, statementType);
    }

    /**
     * The URL of a page: the region's Athena endpoint with the execution id, the token (none for the
     * first page) and the page size as parameters.
     */
    public static String buildUrl(String region, String queryExecutionId, String token, int pageSize)
    {
        // The execution id and the token are URL-encoded as UTF-8. The NextToken parameter is
        // added only when StringUtil.isEmpty says the token is not empty, as on the first page.
        return StringUtil.format("https://athena.{0}/?MaxResults={1}&QueryExecutionId={2}", AwsRegions.getDomain(region), pageSize,
                URLEncoder.encode(queryExecutionId, StandardCharsets.UTF_8))
                + (StringUtil.isEmpty(token) ? "" : "&NextToken=" + URLEncoder.encode(token, StandardCharsets.UTF_8));
    }

    @Override
    public String getOperation()
    {
        return "GetQueryResultsStream";
    }

    @Override
    protected void checkNextToken(ConnectionProperties row) throws DatabaseException
    {
        // Only the first NextToken seen is kept; later rows of the same answer never overwrite it.
        // Nothing is passed on to the page provider here.
        if (nextToken == null)
        {
            nextToken = row.getProperty("NextToken");
        }
    }

    /** The service's token of the page after this one; null when this is the last. */
    public String getNextToken()
    {
        return nextToken;
    }
}
