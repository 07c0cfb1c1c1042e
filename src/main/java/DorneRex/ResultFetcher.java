package DorneRex;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The rows of an operation run, handed out in batches. Column-info rows (@isschema=true) are the
 * headers; the others are data rows. Further pages come from nextPage.
 */
public abstract class ResultFetcher
{
    protected final QueryHandler handler;
    protected final ConnectionConfig config;
    protected final Hashtable inputs;
    protected final RequestContext context;
    protected final StatementExecution execution;
    protected final String script;
    protected final int maxItems;
    protected Connection2 frame;
    private final Vector<ConnectionProperties> rows = new Vector<>();
    private Vector<ConnectionProperties> headers;
    private boolean firstPageTaken;

    protected ResultFetcher(QueryHandler handler, ConnectionConfig config, Connection2 frame, Hashtable inputs,
            RequestContext context, StatementExecution execution, String script, int maxItems) throws DatabaseException
    {
        this.handler = handler;
        this.config = config;
        this.inputs = inputs;
        this.context = context;
        this.execution = execution;
        this.script = script;
        this.maxItems = maxItems;
        // The first frame is taken here, so getRows has the first page before nextPage is ever
        // called.
        take(frame);
    }

    /** Adds the frame's rows: its column-info rows to the headers, the others to the rows. */
    protected void take(Connection2 frame) throws DatabaseException
    {
        this.frame = frame;
        // The frame must be a ScriptConnection, or the cast throws ClassCastException.
        for (ConnectionProperties row : ((ScriptConnection) frame).rows)
        {
            // Only "true", in any case, marks a header; a row without the attribute is a data row.
            if ("true".equalsIgnoreCase(row.getProperty("@isschema")))
            {
                // headers stays null until the first column-info row, so getHeaders gives null
                // rather than an empty list. Header rows from later pages are added too.
                if (headers == null)
                    headers = new Vector<>();
                headers.add(row);
            }
            else
                rows.add(row);
        }
    }

    /** Replaces the data rows read so far. */
    protected void setRows(List<ConnectionProperties> rows)
    {
        this.rows.clear();
        this.rows.addAll(rows);
    }

    /** The column-info rows; null when the operation gave none. */
    public List<ConnectionProperties> getHeaders()
    {
        return headers;
    }

    /**
     * The rows of the first page. With a row limit they are taken out; with none they stay and
     * come again from next.
     */
    public List getRows()
    {
        List<ConnectionProperties> first = new Vector<>(rows);
        if (!Paging.isUnlimited(maxItems))
            rows.clear();
        firstPageTaken = true;
        return first;
    }

    /** Up to count further rows, loading pages as needed; empty at the end. */
    public List<ConnectionProperties> next(int count) throws Exception
    {
        // A page holding only column-info rows adds no data rows, so the loop goes on to the next
        // page.
        while (rows.size() < count)
        {
            Connection2 page = nextPage();
            if (page == null)
                break;
            take(page);
        }
        // The batch is copied before it is cleared, because subList is a view. Example: 5 rows and
        // count 3 give 3 rows, and 2 stay.
        List<ConnectionProperties> batch = new Vector<>(rows.subList(0, Math.min(count, rows.size())));
        rows.subList(0, batch.size()).clear();
        return batch;
    }

    /** The next page's frame; null when there is none. */
    protected abstract Connection2 nextPage() throws Exception;

    public void close() throws Exception
    {
        // This drops only the buffered rows; the frame is left as it is.
        rows.clear();
    }
}
