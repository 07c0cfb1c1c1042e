/*
 * Holds one table reference of a parsed query, built through the static factories and the nested
 * Builder, which fill a single instance field by field. The factories set catalog, schema and
 * name. The builder's methods then add the subquery, table function, alias, hints, joins, options,
 * filter and statement info before build hands the instance out. getSourceTable and execute look
 * through a subquery reference, and clone gives the copy its own join list and subquery.
 */
package DorneRex;

/**
 * A table reference: [catalog.][schema.]name with an alias, or a subquery, or a table function
 * such as NativeQuery('...'); with its hints, joins, options, filter and pivot description.
 */
public class TableName implements Cloneable {
    private String catalog;
    private String schema;
    private String name;
    private String alias;
    /**
     * Only an AbstractTableItem here counts as a subquery; any other TableRef is kept and copied
     * as it is, but hasQuery is false for it.
     */
    private TableRef tableRef;
    private FunctionExpression function;
    private ObjectList<String> hints;
    /**
     * Package-private, unlike the other fields, so code in this package can replace the list
     * directly; clone gives each copy its own list.
     */
    ObjectList<TableJoin> joins;
    private ObjectList<String> options;
    private Filter filter;
    private StatementInfo statementInfo;

    /**
     * Leaves catalog and schema null, so getFullName gives just the name.
     */
    public static Builder of(String name) {
        return of(null, null, name);
    }

    public static Builder of(String catalog, String schema, String name) {
        Builder b = new Builder();
        b.t.catalog = catalog;
        b.t.schema = schema;
        b.t.name = name;
        return b;
    }

    public static Builder builder(String catalog, String schema, String table) {
        return of(catalog, schema, table);
    }

    public static Builder create(String catalog, String schema, String table) {
        return of(catalog, schema, table);
    }

    /** The set parts joined by dots, as catalog.schema.name. */
    public String getFullName() {
        StringBuilder s = new StringBuilder();
        // Null or empty parts are skipped with no dot for them: catalog "c", schema null and name
        // "t" give "c.t".
        for (String part : new String[] { catalog, schema, name })
            if (!StringUtil.isEmpty(part))
                s.append(s.length() > 0 ? "." : "").append(part);
        return s.toString();
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    public String getTable() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public boolean hasAlias() {
        return !StringUtil.isNullOrEmpty(alias);
    }

    /** The table the rows come from: the subquery's table, else this one. */
    public TableName getSourceTable() {
        // Recurses through nested subqueries down to the first table that has no subquery, or
        // whose subquery has no table.
        return hasQuery() && getQuery().getTable() != null ? getQuery().getTable().getSourceTable() : this;
    }

    public boolean hasQuery() {
        return tableRef instanceof AbstractTableItem;
    }

    public AbstractTableItem getQuery() {
        return hasQuery() ? (AbstractTableItem) tableRef : null;
    }

    /** True for a table function such as NativeQuery('...'). */
    public boolean isFunction() {
        return function != null;
    }

    public FunctionExpression getFunctionCall() {
        return function;
    }

    public ObjectList<String> getHints() {
        return hints;
    }

    public ObjectList<TableJoin> getJoins() {
        return joins;
    }

    public ObjectList<String> getOptions() {
        return options;
    }

    public StatementInfo getStatementInfo() {
        return statementInfo;
    }

    /** Hands the context to the subquery, if there is one. */
    public void execute(ExecutionContext context) throws Exception {
        // Without a subquery, nothing runs.
        if (hasQuery()) {
            getQuery().execute(context);
        }
    }

    /** A copy with its own join list and a copy of its subquery. */
    @Override
    public Object clone() {
        try {
            // super.clone is shallow, so hints, options, filter, function and statement info stay
            // shared with the original.
            TableName copy = (TableName) super.clone();
            copy.joins = joins == null ? null : joins.clone();
            copy.tableRef = hasQuery() ? (TableRef) getQuery().clone() : tableRef;
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, as the class implements Cloneable; wrapping it unchecked lets clone
            // go without a throws clause.
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        /**
         * Each with call changes this one instance, and build returns it rather than a copy, so
         * builder calls made after build still change the built table.
         */
        private final TableName t = new TableName();

        public Builder withTableRef(TableRef ref) {
            t.tableRef = ref;
            return this;
        }

        public Builder withFunction(FunctionExpression function) {
            t.function = function;
            return this;
        }

        public Builder withAlias(String alias) {
            t.alias = alias;
            return this;
        }

        public Builder withHints(ObjectList<String> hints) {
            t.hints = hints;
            return this;
        }

        public Builder withJoins(ObjectList<TableJoin> joins) {
            t.joins = joins;
            return this;
        }

        public Builder withOptions(ObjectList<String> options) {
            t.options = options;
            return this;
        }

        public Builder withFilter(Filter filter) {
            t.filter = filter;
            return this;
        }

        public Builder withStatementInfo(StatementInfo info) {
            t.statementInfo = info;
            return this;
        }

        public TableName build() {
            return t;
        }
    }
}
