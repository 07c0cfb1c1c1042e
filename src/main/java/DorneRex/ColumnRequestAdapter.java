/*
 * Passes row reads through to the inner result and keeps the statement that produced it, which
 * callers get back from getStatement. A null inner result acts as an empty one.
 */
package DorneRex;

/**
 * The result of one statement of a MultiStatement; a statement without rows gives no rows.
 */
public class ColumnRequestAdapter implements ColumnRequest {
    private final MultiStatement statement;
    private final ColumnRequest inner;

    public ColumnRequestAdapter(MultiStatement statement, ColumnRequest inner) {
        this.statement = statement;
        this.inner = inner;
    }

    public MultiStatement getStatement() {
        return statement;
    }

    @Override
    public boolean next() throws Exception {
        return inner != null && inner.next();
    }

    @Override
    public Object getValue(int column, int sqlType) throws Exception {
        // Needs a non-null inner result. This holds whenever next has returned true, since next is
        // false for a null inner.
        return inner.getValue(column, sqlType);
    }

    @Override
    public ColumnInfo[] getColumns() throws Exception {
        return inner == null ? null : inner.getColumns();
    }
}
