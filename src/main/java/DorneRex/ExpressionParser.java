/*
 * Parses SQL-like expressions from a TokenStream by recursive descent and builds Comparison,
 * literal, function, star and name nodes. Precedence follows parseBinary's level number. Levels 1,
 * 2, 5 and 6 loop over binary operators whose Comparison.precedence equals the level. Level 3
 * handles NOT and otherwise calls parsePredicate, which parses its operands from level 5. Level 7
 * handles unary signs before parsePrimary. Each parse function returns null when the next token
 * cannot start its construct, and required turns that null into an error.
 */
package DorneRex;

/**
 * The parse session: turns identifier tokens into names, and parses expressions by recursive
 * descent (OR, AND, NOT, comparisons and predicates, + - ||, * / %, unary minus, primaries).
 */
public class ExpressionParser {

    /** The identifier's name, without its quotes ("x", [x] or `x`). */
    public String getIdentifier(Token token) {
        return unquote(token.text);
    }

    /**
     * Checks only the first character, drops the last whatever it is, then undoes doubled closers:
     * "a""b" becomes a"b and [a]]b] becomes a]b.
     */
    static String unquote(String s) {
        if (s != null && s.length() >= 2 && "\"[`".indexOf(s.charAt(0)) >= 0) {
            char q = s.charAt(0);
            return s.substring(1, s.length() - 1).replace(q == '[' ? "]]" : q + "" + q, q == '[' ? "]" : q + "");
        }
        return s;
    }

    /**
     * Parses one expression for the item; a parameter (?, :name, @name) is added to the item's
     * filters. Returns null when the next token cannot start an expression.
     */
    public static Expression parseExpression(TokenStream ts, AbstractTableItem item) throws Exception {
        return parseBinary(ts, item, 1);
    }

    private static Expression parseBinary(TokenStream ts, AbstractTableItem item, int level) throws Exception {
        // A NOT prefix applies to another level-3 expression, so NOT NOT x nests; a Comparison
        // with a null left side stands for a unary operator.
        if (level == 3) {
            if (ts.peek().matches("NOT")) {
                ts.next();
                return new Comparison(null, "NOT", required(ts, parseBinary(ts, item, 3)));
            }
            return parsePredicate(ts, item);
        }
        if (level == 7) {
            // A leading - or + builds a unary Comparison, so -5 becomes Comparison(null, "-", 5);
            // any other token goes to parsePrimary.
            Token t = ts.peek();
            if (t.matches("-") || t.matches("+")) {
                ts.next();
                return new Comparison(null, t.text, required(ts, parseBinary(ts, item, 7)));
            }
            return parsePrimary(ts, item);
        }
        Expression left = parseBinary(ts, item, level + 1);
        // Left-associative loop, so a - b - c becomes ((a - b) - c). The extra checks keep a text
        // literal, the end token or a word other than AND or OR from being taken as an operator
        // just because its text has this level's precedence.
        while (left != null && level != 4 && Comparison.precedence(ts.peek().text) == level
                && ts.peek().type != TokenType.Text && !ts.peek().isEnd() && isOperator(ts.peek())) {
            // Operators are upper-cased, so "and" and "AND" build the same node.
            String op = ts.next().text.toUpperCase();
            left = new Comparison(left, op, required(ts, parseBinary(ts, item, level + 1)));
        }
        return left;
    }

    private static boolean isOperator(Token t) {
        return t.type == TokenType.Symbol || t.matches("AND") || t.matches("OR");
    }

    private static Expression parsePredicate(TokenStream ts, AbstractTableItem item) throws Exception {
        Expression left = parseBinary(ts, item, 5);
        if (left == null) {
            return null;
        }
        Token t = ts.peek();
        String op = t.text.toUpperCase();
        // contains is a substring test on that list, so any symbol text found in it qualifies; the
        // isEmpty check stops an empty text from matching.
        if (t.type == TokenType.Symbol && "= <> != < > <= >=".contains(op) && !op.isEmpty()) {
            ts.next();
            return new Comparison(left, op, required(ts, parseBinary(ts, item, 5)));
        }
        if (t.matches("IS")) {
            ts.next();
            // IS NOT becomes the single operator "IS NOT", and the right side is only a primary,
            // as in IS NULL.
            op = ts.peek().matches("NOT") ? "IS " + ts.next().text.toUpperCase() : "IS";
            return new Comparison(left, op, required(ts, parsePrimary(ts, item)));
        }
        String not = "";
        // This NOT belongs to LIKE, BETWEEN or IN; if none of them follows, the NOT has already
        // been consumed and an error is raised on the next token.
        if (t.matches("NOT")) {
            ts.next();
            not = "NOT ";
            t = ts.peek();
        }
        if (t.matches("LIKE")) {
            ts.next();
            return new Comparison(left, not + "LIKE", required(ts, parseBinary(ts, item, 5)));
        }
        if (t.matches("BETWEEN")) {
            ts.next();
            Expression low = required(ts, parseBinary(ts, item, 5));
            // BETWEEN x AND y is stored as Comparison(left, BETWEEN, Comparison(x, AND, y)); both
            // bounds start at level 5, and ts.expect consumes the AND between them.
            ts.expect("AND");
            return new Comparison(left, not + "BETWEEN", new Comparison(low, "AND", required(ts, parseBinary(ts, item, 5))));
        }
        if (t.matches("IN")) {
            ts.next();
            ts.expect("(");
            // IN requires parentheses and at least one expression, because parseList requires its
            // first item.
            ObjectList<Expression> items = parseList(ts, item);
            ts.expect(")");
            return new Comparison(left, not + "IN", new ExpressionList(items));
        }
        if (!not.isEmpty()) {
            throw unexpected(t);
        }
        return left;
    }

    private static Expression parsePrimary(TokenStream ts, AbstractTableItem item) throws Exception {
        Token t = ts.peek();
        // Literals and parameters consume their token; an identifier other than CAST is a name or
        // a call; every other token falls through to the symbol checks below.
        switch (t.type) {
            case Number:
                ts.next();
                return new LiteralExpression(ValueType.NUMBER, t.text);
            case Text:
                ts.next();
                return new LiteralExpression(ValueType.STRING, t.text);
            case Null:
                ts.next();
                return LiteralExpression.getNullValue();
            case Bool:
                ts.next();
                return t.matches("TRUE") ? LiteralExpression.getTrueValue() : LiteralExpression.getFalseValue();
            case Parameter:
                ts.next();
                // The parameter's token text becomes a LiteralExpression, which is also appended
                // to the item's filter list, when there is one, in the order parameters are met.
                LiteralExpression parameter = new LiteralExpression(t.text);
                if (item != null && item.getFilters() != null) {
                    item.getFilters().add(parameter);
                }
                return parameter;
            case Identifier:
                if (!t.matches("CAST")) {
                    return parseName(ts, item);
                }
                break;
            default:
                break;
        }
        if (t.matches("(")) {
            ts.next();
            Expression e = required(ts, parseExpression(ts, item));
            ts.expect(")");
            return e;
        } else if (t.matches("*")) {
            ts.next();
            // A bare * becomes a star with no table qualifier.
            return new StarItem(null);
        } else if (t.matches("CAST")) {
            ts.next();
            ts.expect("(");
            ObjectList<Expression> args = new ObjectList<Expression>();
            args.add(required(ts, parseExpression(ts, item)));
            ts.expect("AS");
            // The target type is one token's text, so CAST(x AS INT) stores "INT" as a string
            // literal.
            args.add(new LiteralExpression(ValueType.STRING, ts.next().text));
            ts.expect(")");
            return new FunctionExpression("CAST", args);
        }
        return null;
    }

    /** name, a.b.c, t.*, or f(args). */
    private static Expression parseName(TokenStream ts, AbstractTableItem item) throws Exception {
        ObjectList<String> parts = new ObjectList<String>();
        parts.add(unquote(ts.next().text));
        while (ts.peek().matches(".")) {
            ts.next();
            if (ts.peek().matches("*")) {
                ts.next();
                // Every part before the star forms the qualifier, so s.t.* gives table t in schema
                // s.
                return new StarItem(qualifier(parts, parts.size()));
            }
            parts.add(unquote(ts.next().text));
        }
        // Only an unqualified name can be a call; f() gets an empty list here because parseList
        // would otherwise demand an expression.
        if (parts.size() == 1 && ts.peek().matches("(")) {
            ts.next();
            ObjectList<Expression> args = ts.peek().matches(")") ? new ObjectList<Expression>() : parseList(ts, item);
            ts.expect(")");
            return new FunctionExpression(parts.get(0), args);
        }
        // The last part is the column and the parts before it name its table, so a.b.c gives
        // column c of table b in schema a.
        return new StringLiteral(qualifier(parts, parts.size() - 1), parts.get(parts.size() - 1));
    }

    /** The table named by the first count parts ([catalog.][schema.]table), or null for none. */
    static TableName qualifier(ObjectList<String> parts, int count) {
        // With count 3 the parts are catalog, schema and table; with 2, schema and table; with 1,
        // only the table. Any parts before the last three up to count are ignored.
        if (count == 0) {
            return null;
        }
        return TableName.of(count > 2 ? parts.get(count - 3) : null, count > 1 ? parts.get(count - 2) : null,
                parts.get(count - 1)).build();
    }

    static ObjectList<Expression> parseList(TokenStream ts, AbstractTableItem item) throws Exception {
        ObjectList<Expression> list = new ObjectList<Expression>();
        do {
            list.add(required(ts, parseExpression(ts, item)));
        } while (ts.peek().matches(",") && ts.next() != null);
        return list;
    }

    static Expression required(TokenStream ts, Expression e) throws Exception {
        if (e == null) {
            throw unexpected(ts.peek());
        }
        return e;
    }

    static DatabaseException unexpected(Token t) {
        // At the end of input the error reports a premature end; otherwise it quotes the token's
        // text.
        return t.type == TokenType.End
                ? ParserErrors.create("Statement ended prematurely.")
                : ParserErrors.create("Unexpected token encountered: [{0}].", t.text);
    }
}
