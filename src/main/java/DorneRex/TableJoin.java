package DorneRex;

/**
 * A table joined to the FROM table: the join kind (INNER, LEFT OUTER, CROSS, ...), the table and
 * its ON condition (null for none).
 */
public class TableJoin {
    private final String kind;
    /**
     * Only the table can be replaced after construction; the kind and condition are fixed.
     */
    private TableName table;
    /**
     * Null when the join has no ON condition, as with CROSS.
     */
    private final Expression condition;

    public TableJoin(String kind, TableName table, Expression condition) {
        this.kind = kind;
        this.table = table;
        this.condition = condition;
    }

    public String getKind() {
        return kind;
    }

    public TableName getTable() {
        return table;
    }

    public void setTable(TableName table) {
        this.table = table;
    }

    public Expression getCondition() {
        return condition;
    }
}
