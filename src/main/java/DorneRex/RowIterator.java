package DorneRex;

import java.util.Vector;

/**
 * Hands out the rows of a page one by one; the page is read, on first need, by running the visitor
 * on the iterator's own connection, and the service's pages after it as the rows run out (the
 * visitor keeps the service's next token under STREAM@NEXT in the connection's store).
 */
public class RowIterator
{
    private final Connection2 page;
    private final RecordVisitor visitor;
    private Vector<ConnectionProperties> rows;
    private int next;

    /**
     * @param page the connection the visitor pushes the page's rows to
     * @param rows the rows that connection collects
     */
    public RowIterator(Connection2 page, Vector<ConnectionProperties> rows, RecordVisitor visitor)
    {
        this.page = page;
        this.rows = rows;
        this.visitor = visitor;
        // -1 marks the first page as not yet read, so the visitor first runs on the first hasNext,
        // not in the constructor.
        this.next = -1;
    }

    /** The seconds each request of the page may take. */
    public void setTimeout(int seconds) throws DatabaseException
    {
        page.getInputs().setProperty("Timeout", String.valueOf(seconds));
    }

    /** The rows asked for in each request of the page. */
    public void setPageSize(int size) throws DatabaseException
    {
        page.getInputs().setProperty("PageSize", String.valueOf(size));
    }

    public boolean hasNext() throws DatabaseException
    {
        if (next < 0)
        {
            // The visitor fills rows through page, since it is the same Vector the constructor was
            // given.
            visitor.visit(page);
            next = 0;
        }
        String token = (String) CatalogUtil.getValue(CatalogUtil.getStateStore(page), "STREAM@NEXT");
        // At most one more page is read per call; if it comes back empty, hasNext gives false even
        // while a token remains.
        if (next >= rows.size() && !StringUtil.isEmpty(token))
        {
            // The rows are cleared before the visit so that the new page starts at index 0.
            rows.clear();
            next = 0;
            // The token goes in as rows@next so that the visitor asks for the page after it.
            page.getInputs().setProperty("rows@next", token);
            visitor.visit(page);
        }
        return next < rows.size();
    }

    /** Puts the next row into the connection's current row and pushes it. */
    public void readRow(Connection2 target) throws DatabaseException
    {
        // Reading past the end throws instead of pushing nothing.
        if (!hasNext())
        {
            throw new DatabaseException(null, "There are no more rows to read.");
        }
        ConnectionProperties row = rows.get(next++);
        // Properties and settings are both copied so that the pushed record carries both.
        target.getCurrentRow().setProperties(row.getProperties());
        target.getCurrentRow().setSettings(row.getSettings());
        target.pushRecord();
    }
}
