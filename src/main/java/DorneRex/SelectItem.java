package DorneRex;

/**
 * An item of a select list: a name, an optional alias and the table that qualifies it.
 */
public abstract class SelectItem extends Expression {
    protected String name;
    protected String alias;
    protected boolean hasAlias;
    protected TableName table;
    /** The column's data type name, where the item was made with one; null otherwise. */
    protected String columnType;

    /**
     * The table and columnType start null until a subclass or copyFrom sets them.
     */
    protected SelectItem(String name, String alias, boolean hasAlias) {
        this.name = name;
        this.alias = alias;
        this.hasAlias = hasAlias;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public boolean hasAlias() {
        return hasAlias;
    }

    public String getColumnName() {
        return name;
    }

    /** The table that qualifies the item, as in t.col; null when unqualified. */
    public TableName getTable() {
        return table;
    }

    /** The name of the qualifying table; null when unqualified. */
    public String getTableName() {
        return table == null ? null : table.getName();
    }

    public String getColumnType() {
        return columnType;
    }

    /** The expression the item stands for; the item itself unless it wraps one. */
    public Expression getExpression() {
        // Subclasses that wrap an expression override this; isParameter and getLiteral go through
        // it.
        return this;
    }

    /** True when the item's expression is a parameter: a named literal with no value. */
    public boolean isParameter() {
        Expression e = getExpression();
        return e instanceof LiteralExpression && ((LiteralExpression) e).hasName() && !e.hasValue();
    }

    /** The constant value of the item's expression. */
    public LiteralValue getLiteral() {
        return getExpression().getValue();
    }

    public boolean matchesName(String s) {
        // Names match ignoring case, and the alias counts only when hasAlias is set.
        return StringUtil.equalsIgnoreCase(s, name) || (hasAlias && StringUtil.equalsIgnoreCase(s, alias));
    }

    @Override
    protected void copyFrom(Expression source) {
        // The source must be a SelectItem. The table reference is shared, not copied.
        SelectItem other = (SelectItem) source;
        name = other.name;
        alias = other.alias;
        hasAlias = other.hasAlias;
        table = other.table;
        columnType = other.columnType;
    }
}
