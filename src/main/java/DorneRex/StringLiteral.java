package DorneRex;

/**
 * A plain column reference, optionally qualified by a table; in a parameter or VALUES list it
 * carries the value given for the name.
 */
public class StringLiteral extends SelectItem {
    private Expression value;

    public StringLiteral(String name) {
        this(null, name);
    }

    public StringLiteral(TableName table, String name) {
        // This constructor gives no alias, so hasAlias is false.
        super(name, null, false);
        this.table = table;
    }

    /** A column shown under another name, as in col AS alias. */
    public StringLiteral(TableName table, String name, String alias) {
        // hasAlias is true exactly when an alias is given.
        this(table, name, alias, null, alias != null);
    }

    public StringLiteral(TableName table, String name, String alias, String columnType, boolean hasAlias) {
        super(name, alias, hasAlias);
        this.table = table;
        this.columnType = columnType;
    }

    public StringLiteral(String name, Expression value) {
        this(null, name);
        this.value = value;
    }

    public String getText() {
        return name;
    }

    @Override
    public Expression getExpression() {
        // The literal stands for itself unless a value was given for the name, as in a VALUES
        // list.
        return value != null ? value : this;
    }

    @Override
    public Object clone() {
        // Only the name and value go through the constructor; copyFrom takes the remaining state
        // from this one.
        StringLiteral copy = new StringLiteral(name, value);
        copy.copyFrom(this);
        return copy;
    }
}
