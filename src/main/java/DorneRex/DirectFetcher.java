package DorneRex;

import java.util.Hashtable;

/**
 * Reads the whole result in the one run the script made: the operation read the result CSV from
 * the query's output location in S3, or the stream, so there is no further page.
 */
public class DirectFetcher extends ResultFetcher
{
    public DirectFetcher(QueryHandler handler, ConnectionConfig config, Connection2 frame, Hashtable inputs,
            RequestContext context, StatementExecution execution, String script, int maxItems) throws DatabaseException
    {
        super(handler, config, frame, inputs, context, execution, script, maxItems);
    }

    @Override
    protected Connection2 nextPage()
    {
        return null;
    }
}
