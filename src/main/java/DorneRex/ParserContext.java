/*
 * Holds the clauses of one parsed SELECT as fields that QueryParser.parseSelect fills directly and
 * QueryBuilder.prepare later changes (columns, DISTINCT, LIMIT) before writing the text again. The
 * select list doubles as the statement's columns, ORDER BY lives in the inherited order list, and
 * clone copies every clause through copyFrom.
 */
package DorneRex;

/**
 * A parsed SELECT statement: SELECT [DISTINCT] list FROM table (with its joins) WHERE ... GROUP BY
 * ... HAVING ... ORDER BY ... LIMIT ... OFFSET ...; the parameters it uses are its filters.
 */
public class ParserContext extends SelectStatement {
    /**
     * Also exposed as the statement's columns; setColumns replaces this same list.
     */
    protected ObjectList<SelectItem> selectList;
    protected ParseStep preParse;
    protected ParseStep postParse;
    protected ObjectList<ProjectionItem> projection;
    protected ObjectList<Expression> groupBy;
    protected boolean distinct;
    /**
     * Set by the parser from the select list as first parsed.
     */
    protected boolean wildcard;
    protected Expression where;
    protected Expression having;
    protected boolean nested;
    /**
     * Null when there is no LIMIT; QueryBuilder.prepare sets a number literal only for a positive
     * limit, so 50 gives the literal 50 and 0 gives null.
     */
    protected Expression limit;
    protected Expression offset;

    public ParserContext(ExpressionParser session) {
        super(session);
        this.selectList = new ObjectList<SelectItem>();
    }

    public ParserContext(ObjectList<SelectItem> selectList, ParseStep preParse, ParseStep postParse,
            ObjectList<ProjectionItem> projection, ObjectList<Expression> groupBy, boolean distinct,
            TableName from, ObjectList<LiteralExpression> filters, boolean wildcard, Expression where,
            Expression having, boolean nested, ExpressionParser session) {
        super(session);
        this.selectList = selectList;
        this.preParse = preParse;
        this.postParse = postParse;
        this.projection = projection;
        this.groupBy = groupBy;
        this.distinct = distinct;
        this.table = from;
        // A null filters argument keeps the inherited filters value instead of replacing it.
        if (filters != null) {
            this.filters = filters;
        }
        this.wildcard = wildcard;
        this.where = where;
        this.having = having;
        // limit and offset are not taken here and stay null until set as fields.
        this.nested = nested;
    }

    public ObjectList<SelectItem> getSelectList() {
        return selectList;
    }

    public boolean isWildcard() {
        return wildcard;
    }

    public ObjectList<Expression> getGroupBy() {
        return groupBy;
    }

    public Expression getHaving() {
        return having;
    }

    public ObjectList<OrderByItem> getOrderBy() {
        // ORDER BY items come from the inherited order list, which parseSelect fills.
        return getOrderList();
    }

    public Expression getLimit() {
        return limit;
    }

    public Expression getOffset() {
        return offset;
    }

    /** Null: the parser reads no cursor (FOR UPDATE OF ...) clause. */
    public String getCursorName() {
        return null;
    }

    /** Null: the parser reads no WINDOW clause. */
    public ObjectList<Expression> getWindows() {
        return null;
    }

    @Override
    public ObjectList<SelectItem> getColumns() {
        return selectList;
    }

    @Override
    public void setColumns(ObjectList<SelectItem> columns) {
        this.selectList = columns;
    }

    /** A SELECT is run by the query handlers; visiting it runs the subqueries of its FROM table. */
    @Override
    public void execute(ExecutionContext context) throws Exception {
        if (table != null) {
            table.execute(context);
        }
    }

    @Override
    public Object clone() {
        // Starts from the session-only constructor, whose empty select list copyFrom then
        // replaces.
        ParserContext copy = new ParserContext(session);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(AbstractTableItem from) {
        super.copyFrom(from);
        ParserContext o = (ParserContext) from;
        // Only the select list is cloned; the projection and group-by lists and the expressions
        // are shared with the original, so changing them in place affects both.
        selectList = o.selectList == null ? null : o.selectList.clone();
        preParse = o.preParse;
        postParse = o.postParse;
        projection = o.projection;
        groupBy = o.groupBy;
        distinct = o.distinct;
        wildcard = o.wildcard;
        where = o.where;
        having = o.having;
        nested = o.nested;
        limit = o.limit;
        offset = o.offset;
    }
}
