/*
 * Wraps an optional delegate ColumnRequest under a fixed index. Every navigation, data and
 * lifecycle call is forwarded to the delegate. With a null delegate it acts as an empty cursor:
 * moves return false, the row count is 0, getRows is an empty array, values are null, and close
 * and setHandler do nothing.
 */
package DorneRex;

public class ForwardingCursor implements ColumnRequest {

    /**
     * Kept exactly as given and never passed to the delegate; getIndex returns it whether or not a
     * delegate exists.
     */
    private int index = -1;
    private ColumnRequest delegate = null;

    public ForwardingCursor(int index, ColumnRequest delegate) {
        this.index = index;
        this.delegate = delegate;
    }

    @Override
    public boolean next() throws Exception {
        if (delegate == null) {
            return false;
        }
        return delegate.next();
    }

    @Override
    public boolean previous() throws Exception {
        if (delegate == null) {
            return false;
        }
        return delegate.previous();
    }

    @Override
    public boolean seek(int row) throws Exception {
        if (delegate == null) {
            return false;
        }
        return delegate.seek(row);
    }

    @Override
    public void close() throws Exception {
        if (delegate != null) {
            delegate.close();
        }
    }

    @Override
    public ColumnInfo[] getRows() throws Exception {
        if (delegate == null) {
            return new ColumnInfo[0];
        }
        return delegate.getRows();
    }

    @Override
    public Object getObject(int column) throws Exception {
        if (delegate == null) {
            return null;
        }
        return delegate.getObject(column);
    }

    @Override
    public Object getValue(int column, int sqlType) throws Exception {
        if (delegate == null) {
            return null;
        }
        return delegate.getValue(column, sqlType);
    }

    @Override
    public int getRowCount() throws Exception {
        if (delegate == null) {
            return 0;
        }
        return delegate.getRowCount();
    }

    @Override
    public int getIndex() throws Exception {
        return index;
    }

    @Override
    public void setHandler(ProgressListener progressListener) {
        if (delegate != null) {
            delegate.setHandler(progressListener);
        }
    }
}
