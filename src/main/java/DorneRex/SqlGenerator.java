/*
 * Turns a parsed statement tree back into SQL text. write() renders an item through renderItem and
 * keeps the text for getSql(). renderItem picks the statement form and render() picks the
 * expression form; the two call each other for subqueries, INSERT ... SELECT and view bodies.
 * Every identifier goes through quote(), so the connection's dialect decides how names are quoted
 * when one was given. A bound literal formats itself against this generator through
 * getParameterFormat().
 */
package DorneRex;

/**
 * Renders a parse tree as SQL, with double-quoted identifiers. Named parameters are written in the
 * dialect's parameter format ("?" by default).
 */
public class SqlGenerator implements ExpressionContext {
    /**
     * Returned by getParameterFormat() to the literals renderBound asks to format themselves.
     */
    protected String parameterFormat;
    /**
     * The text of the last successful write(); null before the first call.
     */
    private String sql;
    /** The flags of the dialect the SQL is written in. */
    protected Dialect dialect = Dialect.STANDARD;
    /** The connection's dialect, which quotes identifiers; null for the default quoting. */
    protected AthenaDialect connectionDialect;

    public SqlGenerator() {
    }

    public SqlGenerator(AthenaDialect connectionDialect) {
        this.connectionDialect = connectionDialect;
    }

    @Override
    public String getParameterFormat() {
        return parameterFormat;
    }

    /**
     * The field is assigned only after renderItem returns, so a failed render leaves the earlier
     * text in place.
     */
    public void write(AbstractTableItem item) throws Exception {
        sql = renderItem(item);
    }

    public String getSql() {
        return sql;
    }

    /**
     * The checks run in order and the first matching kind wins; each branch appends to one builder
     * that is returned whole.
     */
    public String renderItem(AbstractTableItem item) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (item instanceof ParserContext) {
            renderSelect((ParserContext) item, sb);
        } else if (item instanceof InsertStatement) {
            InsertStatement insert = (InsertStatement) item;
            sb.append("INSERT INTO ").append(renderName(item.getTable()));
            // Only the first column is checked for a name; when it has none the column list is
            // left out, as in INSERT INTO "t" VALUES (1, 2).
            if (insert.getColumns().size() > 0 && insert.getColumns().get(0).getName() != null) {
                sb.append(" (").append(renderNames(insert.getColumns())).append(")");
            }
            if (insert.getSelect() != null) {
                sb.append(" ").append(renderItem(insert.getSelect()));
            } else {
                sb.append(" VALUES ");
                // Every row after the first is preceded by ", ", so two rows give VALUES (1, 'a'),
                // (2, 'b').
                for (int i = 0; i < insert.getRows().size(); i++) {
                    sb.append(i > 0 ? ", (" : "(").append(renderList(insert.getRows().get(i))).append(")");
                }
            }
        } else if (item instanceof ViewDefinition) {
            ViewDefinition view = (ViewDefinition) item;
            // LOCAL is tested before DERIVED, so a view flagged both is written as CREATE LOCAL
            // VIEW.
            sb.append(view.isLocal() ? "CREATE LOCAL VIEW " : view.isDerived() ? "CREATE DERIVED VIEW " : "CREATE VIEW ")
                    .append(renderName(item.getTable()));
            if (view.getColumns() != null) {
                sb.append(" (").append(renderNames(view.getColumns())).append(")");
            }
            sb.append(" AS ").append(renderItem(view.getSelectStatement()));
        } else if (item instanceof ExecProcedureStatement) {
            sb.append("EXEC ").append(renderName(item.getTable()));
            // A named parameter is written as "name = value" with the name unquoted; the first is
            // preceded by a space, the rest by ", ", e.g. EXEC "p" a = 1, 2.
            for (int i = 0; i < item.getColumns().size(); i++) {
                SelectItem p = item.getColumns().get(i);
                sb.append(i > 0 ? ", " : " ").append(p.getName() != null ? p.getName() + " = " : "").append(render(p.getExpression()));
            }
        } else if (item instanceof NativeExecuteStatement) {
            // The native text is appended as it stands, with no quoting.
            sb.append("NativeExecute ").append(((NativeExecuteStatement) item).getNativeStatement());
        } else if (item instanceof RollbackStatement) {
            String id = ((RollbackStatement) item).getIdentifier();
            sb.append("ROLLBACK").append(id != null ? " " + id : "");
        } else {
            // Any other item kind fails instead of producing partial SQL.
            throw ErrorFactory.create(ErrorType.STMT, "Cannot render [{0}] as SQL.", item.getClass().getSimpleName());
        }
        return sb.toString();
    }

    private void renderSelect(ParserContext s, StringBuilder sb) throws Exception {
        sb.append(s.distinct ? "SELECT DISTINCT " : "SELECT ");
        for (int i = 0; i < s.getColumns().size(); i++) {
            SelectItem item = s.getColumns().get(i);
            // Each column is rendered through render(); an alias is quoted through quote().
            sb.append(i > 0 ? ", " : "").append(render(item)).append(item.hasAlias() ? " AS " + quote(item.getAlias()) : "");
        }
        if (s.getTable() != null) {
            sb.append(" FROM ").append(renderTable(s.getTable()));
            // Joins are read only when there is a FROM table; each becomes " <kind> JOIN <table>",
            // with " ON <condition>" only when a condition exists.
            if (s.getTable().getJoins() != null) {
                for (TableJoin j : s.getTable().getJoins()) {
                    sb.append(" ").append(j.getKind()).append(" JOIN ").append(renderTable(j.getTable()));
                    sb.append(j.getCondition() != null ? " ON " + render(j.getCondition()) : "");
                }
            }
        }
        // The clauses follow the fixed SQL order WHERE, GROUP BY, HAVING, ORDER BY, then
        // LIMIT/OFFSET; a null clause adds nothing.
        sb.append(s.where != null ? " WHERE " + render(s.where) : "");
        sb.append(s.groupBy != null ? " GROUP BY " + renderList(s.groupBy.toArray(new Expression[0])) : "");
        sb.append(s.having != null ? " HAVING " + render(s.having) : "");
        if (s.getOrderList() != null) {
            for (int i = 0; i < s.getOrderList().size(); i++) {
                OrderByItem o = s.getOrderList().get(i);
                // The first key brings the " ORDER BY " prefix and later ones ", "; ascending keys
                // get no keyword, so an empty list writes nothing.
                sb.append(i > 0 ? ", " : " ORDER BY ").append(render(o.getExpression())).append(o.isDescending() ? " DESC" : "");
            }
        }
        sb.append(renderLimit(s.limit, s.offset));
    }

    private String renderTable(TableName t) throws Exception {
        // Hints are joined as written, e.g. ["h1", "h2"] gives " WITH (h1, h2)"; null gives "".
        String hints = t.getHints() == null ? "" : " WITH (" + String.join(", ", t.getHints()) + ")";
        // The parts are written in the order name, pivot, alias, hints.
        return renderName(t) + renderPivot(t.getStatementInfo()) + (t.hasAlias() ? " AS " + renderAlias(t) : "") + hints;
    }

    /** The PIVOT or UNPIVOT clause the table carries; "" for none. */
    private String renderPivot(StatementInfo pivot) throws Exception {
        if (pivot == null) {
            return "";
        }
        // The source word is written as stored, giving e.g. " PIVOT (sum(x) FOR "c" IN (a, b))".
        return " " + pivot.getSource() + " (" + render(pivot.getPrimaryColumn()) + " FOR " + render(pivot.getSecondaryColumn())
                + " IN (" + renderList(pivot.getColumns()) + "))";
    }

    private String renderNames(ObjectList<SelectItem> items) {
        StringBuilder sb = new StringBuilder();
        for (SelectItem item : items) {
            // Names are quoted and joined with ", ".
            sb.append(sb.length() > 0 ? ", " : "").append(quote(item.getName()));
        }
        return sb.toString();
    }

    private String renderList(Expression[] items) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Each expression goes through render() and the results are joined with ", ".
        for (Expression e : items) {
            sb.append(sb.length() > 0 ? ", " : "").append(render(e));
        }
        return sb.toString();
    }

    /** The expression as SQL; "" for null. */
    public String render(Expression e) throws Exception {
        // Mapping null to "" lets optional parts such as a missing function argument vanish.
        if (e == null) {
            return "";
        } else if (e instanceof LiteralExpression) {
            return renderLiteral((LiteralExpression) e);
        } else if (e instanceof StarItem) {
            // A qualified star keeps its table prefix, e.g. "t".*.
            return (((StarItem) e).getTable() != null ? renderName(((StarItem) e).getTable()) + "." : "") + "*";
        } else if (e instanceof StringLiteral) {
            return renderColumn((StringLiteral) e);
        } else if (e instanceof FunctionExpression) {
            return renderFunction((FunctionExpression) e);
        } else if (e instanceof SelectItem) {
            return render(((SelectItem) e).getExpression());
        } else if (e instanceof ExpressionList) {
            // A list is wrapped in parentheses, as needed for IN (1, 2, 3).
            return "(" + renderList(((ExpressionList) e).getItems().toArray(new Expression[0])) + ")";
        } else if (e instanceof Comparison) {
            Comparison c = (Comparison) e;
            String op = c.getOperator();
            // With no left side the operator is a prefix; a space follows only when it starts with
            // a letter, giving NOT x but -x.
            if (c.getLeft() == null) {
                return op + (Character.isLetter(op.charAt(0)) ? " " : "") + operand(c.getRight(), op, true);
            } else if (op.endsWith("BETWEEN")) {
                // For BETWEEN (and NOT BETWEEN) the right side is itself a Comparison holding the
                // low and high bounds, giving a BETWEEN 1 AND 5.
                Comparison range = (Comparison) c.getRight();
                return operand(c.getLeft(), op, false) + " " + op + " " + operand(range.getLeft(), op, true)
                        + " AND " + operand(range.getRight(), op, true);
            }
            return operand(c.getLeft(), op, false) + " " + op + " " + operand(c.getRight(), op, true);
        }
        // Any other expression kind cannot be written and fails.
        throw ErrorFactory.create(ErrorType.STMT, "Cannot render [{0}] as SQL.", e.getClass().getSimpleName());
    }

    /** An operand, in parentheses where the operator binds tighter than the operand's own. */
    private String operand(Expression e, String op, boolean right) throws Exception {
        String s = render(e);
        if (e instanceof Comparison) {
            int inner = Comparison.precedence(((Comparison) e).getOperator());
            int outer = Comparison.precedence(op);
            // A higher precedence number binds tighter. The right side is wrapped at equal
            // precedence too, so for "-" the tree a-(b-c) keeps its parentheses while (a-b)-c is
            // written a - b - c.
            if (inner < outer || (right && inner == outer)) {
                return "(" + s + ")";
            }
        }
        return s;
    }

    public String renderLiteral(LiteralExpression literal) {
        if (literal.hasName()) {
            // A named literal is a bound parameter and is written in parameter form, not as its
            // value.
            return renderBound(literal);
        }
        LiteralValue v = literal.getValue();
        if (v.isNull()) {
            return "NULL";
        } else if (v.getType() == ValueType.STRING) {
            // Embedded single quotes are doubled: it's becomes 'it''s'.
            return "'" + v.getString("").replace("'", "''") + "'";
        }
        // Other values are written upper-cased, e.g. true becomes TRUE.
        return v.getString("").toUpperCase();
    }

    /** A VALUES list in parentheses. */
    public String renderValues(ScopedArgs args) throws Exception {
        return "(VALUES " + renderList(args.getPrimaryArgs().toArray(new Expression[0])) + ")";
    }

    public String renderBound(LiteralExpression literal) {
        return literal.formatWithSuffix(this);
    }

    public String renderFunction(FunctionExpression f) throws Exception {
        ObjectList<Expression> args = f.getArguments();
        if (StringUtil.equalsIgnoreCase(f.getName(), "CAST") && args.size() == 2) {
            // The second CAST argument's value text is written as the type name, unquoted:
            // CAST("x" AS INTEGER).
            return "CAST(" + render(args.get(0)) + " AS " + args.get(1).getValue().getString("") + ")";
        }
        // Modifiers come before the arguments, e.g. COUNT(DISTINCT "a").
        return f.getName() + "(" + (f.getModifiers() != null ? f.getModifiers() + " " : "") + renderList(args.toArray(new Expression[0])) + ")";
    }

    public String renderColumn(StringLiteral column) throws Exception {
        // The qualifier is rendered through renderName, so it can carry catalog and schema parts.
        String table = column.getTable() != null ? renderName(column.getTable()) : "";
        return (table.isEmpty() ? "" : table + ".") + quote(column.getName());
    }

    public String renderLimit(Expression limit, Expression offset) throws Exception {
        // LIMIT and OFFSET are written independently; either can appear without the other.
        return (limit != null ? " LIMIT " + render(limit) : "") + (offset != null ? " OFFSET " + render(offset) : "");
    }

    public String renderAlias(TableName table) {
        return quote(table.getAlias());
    }

    public String renderName(TableName table) throws Exception {
        // A subquery is written in parentheses, a table function as a call; otherwise the catalog,
        // schema and name parts that are set are quoted and joined with dots.
        if (table.hasQuery()) {
            return "(" + renderItem(table.getQuery()) + ")";
        } else if (table.getFunctionCall() != null) {
            return renderFunction(table.getFunctionCall());
        }
        return (table.getCatalog() != null ? quote(table.getCatalog()) + "." : "")
                + (table.getSchema() != null ? quote(table.getSchema()) + "." : "") + (table.getName() != null ? quote(table.getName()) : "");
    }

    public String quote(String name) {
        // The default quoting doubles embedded double quotes: a"b becomes "a""b".
        return connectionDialect != null ? connectionDialect.quote(name) : "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
