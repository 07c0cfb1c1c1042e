/*
 * Builds a ColumnRequest that hands out a ResultSource's rows first and then, once those run out,
 * rows pulled in batches from an optional ResultFetcher, stopping after an optional row limit.
 * Values are looked up in each row by the column name that the source's metadata gives at that
 * index. The returned result and the builder share the fetcher field, so closing the result also
 * clears the builder's fetcher. page and fetch must be called before build, because build captures
 * the column array and copies the rows at that moment.
 */
package DorneRex;

import java.util.List;
import java.util.Vector;

/**
 * Builds the result a handler returns: the source's rows, then the rows the fetcher gives in
 * batches, read by column name; the result closes the fetcher when it ends or is closed.
 */
public class ResultBuilder
{
    private final ConnectionConfig config;
    private final ResultSource source;
    /**
     * A negative size means no limit; -1 is the default.
     */
    private int pageSize = -1;
    private ResultFetcher fetcher;
    private int batchSize;

    public ResultBuilder(ConnectionConfig config, ResultSource source)
    {
        this.config = config;
        this.source = source;
    }

    /** At most size rows; 0 gives an empty result. */
    public ResultBuilder page(int size)
    {
        this.pageSize = size;
        return this;
    }

    public ResultBuilder fetch(ResultFetcher fetcher, int batchSize)
    {
        this.fetcher = fetcher;
        this.batchSize = batchSize;
        return this;
    }

    public ColumnRequest build()
    {
        // Without a source or its metadata, the result has no columns at all.
        final ColumnInfo[] columns = source == null || source.metadata == null ? new ColumnInfo[0] : source.metadata.columns;
        final Vector<ConnectionProperties> rows = new Vector<>();
        // The rows are copied into a new Vector, so taking rows out below leaves the source's list
        // unchanged.
        if (source != null && source.rows != null)
            rows.addAll(source.rows);
        return new ColumnRequest()
        {
            private ConnectionProperties row;
            private int count;

            @Override
            public boolean next() throws Exception
            {
                // The limit is checked before any fetch. With a page of 2 and one source row, the
                // first call returns the source row, the second fetches a batch and returns its
                // first row, and the third returns false without fetching again.
                if (pageSize >= 0 && count >= pageSize)
                    return false;
                if (rows.isEmpty() && fetcher != null)
                {
                    List<ConnectionProperties> batch = fetcher.next(batchSize);
                    // An empty batch means the fetcher is done. Closing it nulls the fetcher, so
                    // later calls return false without asking it again.
                    if (batch.isEmpty())
                        close();
                    rows.addAll(batch);
                }
                // The row is left null when nothing remains, so getValue then returns null.
                row = rows.isEmpty() ? null : rows.remove(0);
                if (row != null)
                    count++;
                return row != null;
            }

            @Override
            public Object getValue(int column, int sqlType) throws Exception
            {
                // The sqlType argument is not used; the value is read by the metadata's column
                // name.
                return row == null ? null : row.getProperty(columns[column].getColumnName());
            }

            @Override
            public ColumnInfo[] getColumns()
            {
                return columns;
            }

            @Override
            public void close() throws Exception
            {
                // Repeated calls do nothing after the first, because the shared fetcher field is
                // nulled.
                if (fetcher != null)
                    fetcher.close();
                fetcher = null;
            }
        };
    }
}
