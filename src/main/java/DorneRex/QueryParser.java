/*
 * Recursive-descent parser over a TokenStream: each method peeks at the next token, consumes the
 * keywords it expects and builds the statement objects directly. parseSelect reads its clauses in
 * a fixed order through parseFrom and parseTableRef, which recurse into parseSelect for
 * parenthesised subqueries; parseInsert reuses parseTableName, parseColumnList and parseSelect. A
 * clause out of that order is left unread in the stream for the caller.
 */
package DorneRex;

/**
 * Parses SELECT and INSERT statements, table references and column lists.
 */
public class QueryParser extends ExpressionParser {

    public static boolean hasText(String s) {
        return !StringUtil.isNullOrEmpty(s);
    }

    /** [catalog.][schema.]name; a name of null when no identifier follows. */
    public static TableName parseTableName(TokenStream ts, ExpressionParser session) throws Exception {
        ObjectList<String> parts = new ObjectList<String>();
        // Reads at most three dotted identifiers; a dot is consumed before checking for the next
        // part, so in a.b.c.d the third dot is consumed and d stays in the stream.
        while (ts.peek().type == TokenType.Identifier && parts.size() < 3) {
            parts.add(unquote(ts.next().text));
            if (!ts.peek().matches(".")) {
                break;
            }
            ts.next();
        }
        // With no leading identifier the name is null, which parseTableRef and parseInto reject.
        return parts.isEmpty() ? TableName.of(null).build() : qualifier(parts, parts.size());
    }

    /** Column names separated by commas. */
    public static ObjectList<SelectItem> parseColumnList(TokenStream ts, AbstractTableItem item) throws Exception {
        ObjectList<SelectItem> columns = new ObjectList<SelectItem>();
        do {
            Token t = ts.next();
            // Each entry must be an identifier; its unquoted text becomes a StringLiteral.
            if (t.type != TokenType.Identifier) {
                throw unexpected(t);
            }
            columns.add(new StringLiteral(unquote(t.text)));
        } while (ts.peek().matches(",") && ts.next() != null);
        return columns;
    }

    public static SelectStatement parseSelect(TokenStream ts, ExpressionParser session) throws Exception {
        ParserContext pc = new ParserContext(session);
        ts.expect("SELECT");
        if (ts.peek().matches("DISTINCT")) {
            ts.next();
            pc.distinct = true;
        }
        pc.selectList = parseSelectList(ts, pc);
        // wildcard holds only for a lone star item; SELECT *, a leaves it false.
        pc.wildcard = pc.selectList.size() == 1 && pc.selectList.get(0) instanceof StarItem;
        if (ts.peek().matches("FROM")) {
            ts.next();
            // FROM is optional; without it table stays null, which ParserContext.execute and
            // QueryAnalyzer check for.
            pc.table = parseFrom(ts, pc);
        }
        if (ts.peek().matches("WHERE")) {
            ts.next();
            pc.where = required(ts, parseExpression(ts, pc));
        }
        if (ts.peek().matches("GROUP")) {
            ts.next();
            ts.expect("BY");
            pc.groupBy = parseList(ts, pc);
        }
        if (ts.peek().matches("HAVING")) {
            ts.next();
            pc.having = required(ts, parseExpression(ts, pc));
        }
        if (ts.peek().matches("ORDER")) {
            ts.next();
            ts.expect("BY");
            // A fresh list replaces any inherited order list; ASC or DESC is optional and only
            // DESC marks the item descending.
            pc.orderList = new ObjectList<OrderByItem>();
            do {
                Expression e = required(ts, parseExpression(ts, pc));
                boolean desc = ts.peek().matches("DESC");
                if (desc || ts.peek().matches("ASC")) {
                    ts.next();
                }
                pc.orderList.add(new OrderByItem(e, desc));
            } while (ts.peek().matches(",") && ts.next() != null);
        }
        if (ts.peek().matches("LIMIT")) {
            ts.next();
            pc.limit = required(ts, parseExpression(ts, pc));
        }
        if (ts.peek().matches("OFFSET")) {
            ts.next();
            pc.offset = required(ts, parseExpression(ts, pc));
        }
        return pc;
    }

    /** Items separated by commas, each with an optional alias; AS may be left out. */
    public static ObjectList<SelectItem> parseSelectList(TokenStream ts, ParserContext context) throws Exception {
        ObjectList<SelectItem> items = new ObjectList<SelectItem>();
        do {
            Expression e = required(ts, parseExpression(ts, context));
            // Expressions that already are select items stay as they are, literals are wrapped as
            // CatalogNode, anything else as ExpressionItem.
            SelectItem item = e instanceof SelectItem ? (SelectItem) e
                    : e instanceof LiteralExpression ? new CatalogNode((LiteralExpression) e) : new ExpressionItem(e);
            String alias = parseAlias(ts);
            if (alias != null) {
                item.alias = alias;
                item.hasAlias = true;
            }
            items.add(item);
        } while (ts.peek().matches(",") && ts.next() != null);
        return items;
    }

    private static String parseAlias(TokenStream ts) throws Exception {
        if (ts.peek().matches("AS")) {
            ts.next();
            // After AS the next token is taken as the alias whatever its type.
            return unquote(ts.next().text);
        }
        // Without AS a following identifier is the alias; any other token leaves the alias null.
        return ts.peek().type == TokenType.Identifier ? unquote(ts.next().text) : null;
    }

    /** The FROM table with the tables joined to it. */
    static TableName parseFrom(TokenStream ts, ParserContext context) throws Exception {
        TableName from = parseTableRef(ts, context);
        ObjectList<TableJoin> joins = new ObjectList<TableJoin>();
        while (true) {
            Token t = ts.peek();
            String kind;
            // A comma in FROM is read as a cross join.
            if (t.matches(",")) {
                ts.next();
                kind = "CROSS";
            } else if (t.matches("JOIN") || t.matches("INNER") || t.matches("LEFT") || t.matches("RIGHT")
                    || t.matches("FULL") || t.matches("CROSS")) {
                // The keyword is upper-cased: a bare JOIN becomes INNER, LEFT OUTER JOIN becomes
                // LEFT OUTER, and every other form must be followed by JOIN.
                kind = ts.next().text.toUpperCase();
                if (kind.equals("JOIN")) {
                    kind = "INNER";
                } else {
                    if (ts.peek().matches("OUTER")) {
                        ts.next();
                        kind += " OUTER";
                    }
                    ts.expect("JOIN");
                }
            } else {
                break;
            }
            TableName joined = parseTableRef(ts, context);
            Expression on = null;
            // ON is optional for every join kind, leaving on null when absent.
            if (ts.peek().matches("ON")) {
                ts.next();
                on = required(ts, parseExpression(ts, context));
            }
            joins.add(new TableJoin(kind, joined, on));
        }
        if (!joins.isEmpty()) {
            from.joins = joins;
        }
        return from;
    }

    /** A table, a table function or a (subquery), with its alias, WITH (hints) and PIVOT/UNPIVOT. */
    static TableName parseTableRef(TokenStream ts, ParserContext context) throws Exception {
        TableName.Builder builder;
        if (ts.peek().matches("(")) {
            ts.next();
            // The subquery is parsed with the enclosing session and marked nested; its alias, if
            // any, follows the closing parenthesis.
            ParserContext sub = (ParserContext) parseSelect(ts, context.getSession());
            sub.nested = true;
            ts.expect(")");
            builder = TableName.of(null).withTableRef(sub);
        } else {
            TableName name = parseTableName(ts, context.getSession());
            // A token that is neither an opening parenthesis nor an identifier cannot start a
            // table reference.
            if (name.getName() == null) {
                throw unexpected(ts.peek());
            }
            builder = TableName.of(name.getCatalog(), name.getSchema(), name.getName());
            if (ts.peek().matches("(")) {
                ts.next();
                // Empty parentheses give an empty argument list, so name() becomes a table
                // function with no arguments.
                ObjectList<Expression> args = ts.peek().matches(")") ? new ObjectList<Expression>() : parseList(ts, context);
                ts.expect(")");
                builder.withFunction(new FunctionExpression(name.getName(), args));
            }
        }
        builder.withAlias(parseAlias(ts));
        if (ts.peek().matches("WITH")) {
            ts.next();
            ts.expect("(");
            ObjectList<String> hints = new ObjectList<String>();
            // Hints are read as a column list, so each must be an identifier; only their names are
            // kept.
            for (SelectItem hint : parseColumnList(ts, context)) {
                hints.add(hint.getName());
            }
            ts.expect(")");
            builder.withHints(hints);
        }
        TableName table = builder.build();
        // PIVOT and UNPIVOT wrap the table already built, alias and hints included.
        if (ts.peek().matches("PIVOT") || ts.peek().matches("UNPIVOT")) {
            table = new PivotParser().parsePivot(table, context, ts, context.getSession());
        }
        return table;
    }

    /** INSERT INTO table [(columns)] VALUES (...), ... | SELECT ... */
    public static InsertStatement parseInsert(TokenStream ts, ExpressionParser session) throws Exception {
        InsertStatement insert = new InsertStatement(session);
        ts.expect("INSERT");
        ts.expect("INTO");
        insert.table = parseTableName(ts, session);
        insert.name = insert.table.getName();
        ObjectList<SelectItem> names = null;
        if (ts.peek().matches("(")) {
            ts.next();
            names = parseColumnList(ts, insert);
            ts.expect(")");
        }
        // With INSERT ... SELECT the column list, if given, becomes the insert's columns and no
        // VALUES rows are read.
        if (ts.peek().matches("SELECT")) {
            insert.select = parseSelect(ts, session);
            if (names != null) {
                insert.columns = names;
            }
            return insert;
        }
        ts.expect("VALUES");
        do {
            ts.expect("(");
            ObjectList<Expression> row = parseList(ts, insert);
            ts.expect(")");
            insert.rows.add(row.toArray(new Expression[row.size()]));
        } while (ts.peek().matches(",") && ts.next() != null);
        // Columns come from the first row only: each value gets the name at its position, or null
        // when the list is shorter or missing, so INSERT INTO t (a) VALUES (1, 2) gives column a
        // and an unnamed one.
        Expression[] first = insert.rows.get(0);
        for (int i = 0; i < first.length; i++) {
            String name = (names != null && i < names.size()) ? names.get(i).getName() : null;
            insert.columns.add(new StringLiteral(name, first[i]));
        }
        return insert;
    }

    /** Reads the rest of the statement, a table name, into the item. */
    public static void parseInto(AbstractTableItem item, TokenStream ts) throws Exception {
        item.table = parseTableName(ts, item.getSession());
        item.name = item.table.getName();
        // A missing name or any token after it is an error, so the table name must end the
        // statement.
        if (item.name == null || !ts.peek().isEnd()) {
            throw unexpected(ts.peek());
        }
    }
}
