package DorneRex;

import java.util.Hashtable;

/**
 * Reads GetQueryResults page by page: each further page re-runs the script with the NextToken of
 * the one before as its rows@next input.
 */
public class PagingFetcher extends ResultFetcher
{
    public PagingFetcher(QueryHandler handler, ConnectionConfig config, Connection2 frame, Hashtable inputs,
            RequestContext context, StatementExecution execution, String script, int maxItems) throws DatabaseException
    {
        super(handler, config, frame, inputs, context, execution, script, maxItems);
    }

    @Override
    protected Connection2 nextPage() throws Exception
    {
        // The "pageprovider" attribute must be a PageToken, or this throws ClassCastException.
        String token = ((PageToken) frame.getAttribute("pageprovider")).getNextToken();
        // No token means the last page has been read.
        if (token == null)
            return null;
        // A copy, so this page's token does not stay in the inputs the fetcher keeps.
        Hashtable next = new Hashtable(inputs);
        next.put("rows@next", token);
        return new ScriptRunner(config).execute(new ResultRequest(context, execution, null, maxItems, script, 0,
                RequestType.CALL_TABLE_DATA, next), null);
    }
}
