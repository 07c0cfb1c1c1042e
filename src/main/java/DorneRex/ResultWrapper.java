/*
 * A null inner result acts as an empty one: next returns false, values are null and close does
 * nothing.
 */
package DorneRex;

/**
 * A result that hands every call to the one it wraps; subclasses change how values are read.
 */
public abstract class ResultWrapper implements ColumnRequest
{
    protected final ColumnRequest inner;

    protected ResultWrapper(ColumnRequest inner)
    {
        this.inner = inner;
    }

    @Override
    public boolean next() throws Exception
    {
        // Returns false without a call when there is no inner result.
        return inner != null && inner.next();
    }

    @Override
    public Object getValue(int column, int sqlType) throws Exception
    {
        // getValue goes through getConvertedObject, so a subclass overrides that one method to
        // change values. getObject bypasses it.
        return getConvertedObject(column, sqlType);
    }

    public Object getConvertedObject(int column, int sqlType) throws Exception
    {
        return inner == null ? null : inner.getValue(column, sqlType);
    }

    @Override
    public Object getObject(int column) throws Exception
    {
        return inner == null ? null : inner.getObject(column);
    }

    @Override
    public ColumnInfo[] getColumns() throws Exception
    {
        // Returns null, not an empty array, when nothing is wrapped.
        return inner == null ? null : inner.getColumns();
    }

    @Override
    public void close() throws Exception
    {
        if (inner != null)
            inner.close();
    }
}
