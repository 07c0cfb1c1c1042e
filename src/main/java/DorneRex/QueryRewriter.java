package DorneRex;

/**
 * Walks the tables and columns of a parsed statement, giving each to a hook that may replace it;
 * rewriteQuery is the hook for a statement given as text.
 */
public class QueryRewriter {
    protected QueryContext context;

    public QueryRewriter() {
    }

    public QueryRewriter(QueryContext context) {
        this.context = context;
    }

    /** The text of a statement rewritten; the same text here. */
    protected String rewriteQuery(String query) {
        return query;
    }

    /** Gives the item's table, its joined tables and its columns to the hooks. */
    public AbstractTableItem rewrite(AbstractTableItem item) throws Exception {
        // A statement without a table still has its columns walked below.
        if (item.getTable() != null) {
            item.setTable(checkTable(item.getTable()));
            // Joins are read from the table that checkTable gave back, so a replacement table's
            // own joins are the ones walked.
            if (item.getTable().getJoins() != null) {
                for (TableJoin join : item.getTable().getJoins()) {
                    join.setTable(checkTable(join.getTable()));
                }
            }
        }
        ObjectList<SelectItem> columns = item.getColumns();
        for (int i = 0; i < columns.size(); i++) {
            // The hook's result replaces the entry in the item's own list, so the statement itself
            // changes.
            columns.set(i, checkColumn(columns.get(i)));
        }
        return item;
    }

    /** A subquery table is walked in turn. */
    protected TableName checkTable(TableName t) throws Exception {
        if (t != null && t.hasQuery()) {
            // The subquery item is changed in place and the same TableName is returned. Nested
            // subqueries recurse through rewrite.
            rewrite(t.getQuery());
        }
        return t;
    }

    /**
     * Hook for subclasses; the column comes back unchanged.
     */
    protected SelectItem checkColumn(SelectItem sc) throws Exception {
        return sc;
    }
}
