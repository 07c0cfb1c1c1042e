/*
 * Parses SQL text with SqlStatement.prepare and checks the statement objects it yields: their
 * rendering through toString, lookups of tables and columns, literal and parameter handling, and
 * stepping through a batch. Rendering wraps identifiers in double quotes, upper-cases keywords and
 * adds AS before aliases, and several tests parse the rendered text again to show that it comes
 * back unchanged. The last two tests cover TokenReader on an IMAP-style byte line and the linking
 * done by LinkedNodeList.
 */
package DorneRex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class SqlEngineTest {

    /**
     * Passes null as the first argument to prepare, and reads the parsed tree through
     * getTableItem.
     */
    private static AbstractTableItem parse(String sql) throws Exception {
        return SqlStatement.prepare(null, sql).getTableItem();
    }

    @Test
    void selectWithJoinRendersAndFindsQualifiedColumns() throws Exception {
        // Exercises a schema-qualified table, a left join, nested AND and OR, IN, GROUP BY,
        // HAVING, ORDER BY with a column ordinal, and LIMIT with OFFSET in one statement.
        AbstractTableItem item = parse("select o.id, c.name AS who, count(*) n from sales.orders o "
                + "left join customers c on o.cid = c.id where o.total >= 10 and (c.name like 'A%' or o.id in (1, 2)) "
                + "group by o.id, c.name having count(*) > 1 order by o.id desc, 2 limit 5 offset 10");
        // The implicit alias n is rendered as AS "n". Function names such as count stay as
        // written, while keywords and the ordinal 2 are rendered as shown.
        String sql = "SELECT \"o\".\"id\", \"c\".\"name\" AS \"who\", count(*) AS \"n\" FROM \"sales\".\"orders\" AS \"o\""
                + " LEFT JOIN \"customers\" AS \"c\" ON \"o\".\"cid\" = \"c\".\"id\" WHERE \"o\".\"total\" >= 10"
                + " AND (\"c\".\"name\" LIKE 'A%' OR \"o\".\"id\" IN (1, 2)) GROUP BY \"o\".\"id\", \"c\".\"name\""
                + " HAVING count(*) > 1 ORDER BY \"o\".\"id\" DESC, 2 LIMIT 5 OFFSET 10";
        assertEquals(sql, item.toString());
        // Re-parsing the rendered text gives the same text, so the rendering is a fixed point.
        assertEquals(sql, parse(sql).toString());
        // The alias is found case-insensitively, so "O" resolves to orders. getName gives the
        // first FROM table's name without its schema.
        assertEquals("orders", item.findTable("O").getName());
        assertEquals("orders", item.getName());
        // Columns resolve by qualifier and name, or by select alias with a null qualifier. o.name
        // is null because name belongs to c.
        assertSame(item.getColumns().get(0), item.findColumn("o", "id"));
        assertSame(item.getColumns().get(1), item.findColumn(null, "who"));
        assertNull(item.findColumn("o", "name"));
        // A FROM table without an alias, and a column qualified by another table.
        AbstractTableItem plain = parse("SELECT orders.id, customers.name FROM orders, customers");
        // Without aliases, the table name acts as the qualifier, and a column owned by the other
        // table is not found under it.
        assertNull(plain.findColumn("orders", "name"));
        assertSame(plain.getColumns().get(0), plain.findColumn("orders", "id"));
    }

    @Test
    void operatorsKeepTheirGrouping() throws Exception {
        // The parenthesised groupings of the input survive, so a - (b - c) keeps its meaning. The
        // type name in CAST keeps its case.
        assertEquals("SELECT \"a\" - (\"b\" - \"c\"), (\"a\" + 1) * 2, -\"x\", NOT \"p\" AND \"q\" IS NOT NULL,"
                + " \"d\" NOT BETWEEN 1 AND 2, CAST(\"e\" AS int)",
                parse("SELECT a - (b - c), (a + 1) * 2, -x, not p and q is not null, d not between 1 and 2, cast(e as int)")
                        .toString());
        // The derived table's alias is rendered with AS, and t.* keeps its qualifier.
        assertEquals("SELECT * FROM (SELECT \"t\".* FROM \"t\") AS \"s\"", parse("SELECT * FROM (SELECT t.* FROM t) s").toString());
        // A trailing WHERE runs out of tokens, an empty operand stops at ")", and UPDATE is
        // rejected at the first token. An unterminated string also throws.
        DatabaseException bad = assertThrows(DatabaseException.class, () -> parse("SELECT a FROM t WHERE"));
        assertEquals("Statement ended prematurely.", bad.getMessage());
        assertEquals("Unexpected token encountered: [)].", assertThrows(DatabaseException.class, () -> parse("SELECT (a + ) FROM t")).getMessage());
        assertEquals("Unexpected token encountered: [UPDATE].", assertThrows(DatabaseException.class, () -> parse("UPDATE t SET a = 1")).getMessage());
        assertThrows(DatabaseException.class, () -> parse("SELECT 'open"));
    }

    @Test
    void statementKindsParseAndReportCutOffStatements() throws Exception {
        // The three-part name splits into catalog, schema and procedure name. @a = 1 is rendered
        // as written, a bare @b becomes ?, and the bare word flag becomes the string literal
        // 'flag'.
        ExecProcedureStatement exec = (ExecProcedureStatement) parse("EXEC cat.dbo.proc @a = 1, 'x', @b, flag");
        assertEquals("proc", exec.getName());
        assertEquals("dbo", exec.getTable().getSchema());
        assertEquals("EXEC \"cat\".\"dbo\".\"proc\" @a = 1, 'x', ?, 'flag'", exec.toString());
        assertEquals(3, exec.getFilters().size());
        assertEquals("Expected stored procedure name but statement ended prematurely.",
                assertThrows(DatabaseException.class, () -> parse("EXEC")).getMessage());

        // LOCAL sets isLocal. The optional column list is rendered quoted, and without a list
        // getColumns is null. An unclosed list throws.
        ViewDefinition view = (ViewDefinition) parse("CREATE LOCAL VIEW v (a, b) AS SELECT x, y FROM t");
        assertTrue(view.isLocal());
        assertEquals("CREATE LOCAL VIEW \"v\" (\"a\", \"b\") AS SELECT \"x\", \"y\" FROM \"t\"", view.toString());
        assertNull(((ViewDefinition) parse("CREATE VIEW v AS SELECT 1")).getColumns());
        assertThrows(DatabaseException.class, () -> parse("CREATE VIEW v (a, b"));

        // Everything after the keyword is kept verbatim except the surrounding spaces and the
        // final semicolon. The semicolon inside the quoted string stays.
        NativeExecuteStatement nat = (NativeExecuteStatement) parse("NativeExecute  MSCK REPAIR TABLE 'x;y'  ;");
        assertEquals("MSCK REPAIR TABLE 'x;y'", nat.getNativeStatement());
        assertEquals("Expected a native statement after 'NativeExecute', but statement ended prematurely.",
                assertThrows(DatabaseException.class, () -> parse("NativeExecute ;")).getMessage());

        // ROLLBACK accepts one optional identifier and stops at the trailing semicolon. A second
        // word is reported as an unexpected token.
        assertEquals("work", ((RollbackStatement) parse("ROLLBACK work;")).getIdentifier());
        assertEquals("Unexpected token encountered: [b].", assertThrows(DatabaseException.class, () -> parse("ROLLBACK a b")).getMessage());

        // For DROP, getName2 gives the object kind and getName gives the table name without its
        // schema.
        NamedTypeRef drop = (NamedTypeRef) parse("DROP TABLE s.t");
        assertEquals("TABLE", drop.getName2());
        assertEquals("t", drop.getName());
    }

    @Test
    void pivotAfterFromTableCarriesItsDescription() throws Exception {
        // The PIVOT clause attaches to the preceding FROM table, and the alias after it becomes
        // that table's alias. The primary column is the SUM aggregate, the secondary is the FOR
        // column c, and the IN list holds two entries, the second being the literal 'b'.
        ParserContext select = (ParserContext) parse("SELECT * FROM sales PIVOT (SUM(x) FOR c IN ('a' AS a, 'b')) p");
        TableName table = select.getTable();
        assertEquals("sales", table.getName());
        assertEquals("p", table.getAlias());
        StatementInfo pivot = table.getStatementInfo();
        assertEquals(PivotType.PIVOT, pivot.getSource());
        assertEquals("SUM", pivot.getPrimaryColumn().getName());
        assertFalse(pivot.getPrimaryColumn().hasAlias());
        assertEquals("c", pivot.getSecondaryColumn().getName());
        assertEquals(2, pivot.getColumns().length);
        assertEquals("b", ((LiteralExpression) pivot.getColumns()[1]).getString());
        // With an alias, the WHERE column is rendered qualified by p. Without one, it stays
        // unqualified.
        assertEquals("SELECT * FROM \"sales\" PIVOT (SUM(\"x\") FOR \"c\" IN ('a', 'b')) AS \"p\" WHERE \"p\".\"a\" > 1",
                parse("SELECT * FROM sales PIVOT (SUM(x) FOR c IN ('a', 'b')) AS p WHERE p.a > 1").toString());
        assertEquals("SELECT * FROM \"sales\" PIVOT (SUM(\"x\") FOR \"c\" IN ('a', 'b')) WHERE \"a\" > 1",
                parse("SELECT * FROM sales PIVOT (SUM(x) FOR c IN ('a', 'b')) WHERE a > 1").toString());
        assertThrows(DatabaseException.class, () -> parse("SELECT * FROM s UNPIVOT (v FOR c IN (a, b)"));
    }

    @Test
    void literalsAndParameters() throws Exception {
        // ?, @name and :p1 are the three parameters, and all are rendered as ?. NULL and the
        // second row's values stay literals.
        InsertStatement insert = (InsertStatement) parse("INSERT INTO t (a, b, c, d) VALUES (?, @name, :p1, NULL), (1, TRUE, 'x', 2.5)");
        assertEquals(3, insert.getFilters().size());
        LiteralExpression p1 = (LiteralExpression) insert.getColumns().get(2).getExpression();
        // The supplier gives a pattern into which the parameter's name is placed, so p1 becomes
        // @p1.
        assertEquals("@p1", p1.formatWithSuffix(() -> "@{0}"));
        assertEquals("INSERT INTO \"t\" (\"a\", \"b\", \"c\", \"d\") VALUES (?, ?, ?, NULL), (1, TRUE, 'x', 2.5)", insert.toString());
        Expression[] row = insert.getRows().get(1);
        // TRUE maps to one shared literal, and withName on it returns that same instance. Cloning
        // NULL likewise returns the shared null literal.
        assertSame(LiteralExpression.getTrueValue(), row[1]);
        assertSame(row[1], ((LiteralExpression) row[1]).withName("n"));
        assertSame(LiteralExpression.getNullValue(), insert.getColumns().get(3).getExpression().clone());
        LiteralExpression number = (LiteralExpression) row[3];
        // Cloning a number gives a distinct value object that still reads as BigDecimal 2.5. An
        // unbound parameter has no object yet.
        LiteralExpression copy = (LiteralExpression) number.clone();
        assertNotSame(number.getValue(), copy.getValue());
        assertEquals(new java.math.BigDecimal("2.5"), copy.getObject());
        assertNull(p1.getObject());
    }

    @Test
    void batchRunsThroughMultiStatementInOrder() throws Exception {
        // Two statements separated by semicolons. The batch starts positioned on the first, whose
        // command text excludes the semicolon.
        MultiStatement batch = (MultiStatement) SqlStatement.prepare(null, "ROLLBACK first; CREATE VIEW v AS SELECT a FROM t;");
        assertEquals("first", ((RollbackStatement) batch.currentStatement().getTableItem()).getIdentifier());
        assertEquals("ROLLBACK first", batch.getCommandText());
        assertEquals(QueryType.ROLLBACK, batch.getResultType());
        assertFalse(batch.execute(new ParameterList()).next());
        // getFlags sets one bit per statement kind in the batch, shifted by its QueryType ordinal,
        // here the ROLLBACK and CREATE bits.
        assertEquals((1 << QueryType.ROLLBACK.ordinal()) | (1 << QueryType.CREATE.ordinal()), batch.getFlags());
        // advance moves to the next statement and returns true, and returns false after the last
        // one. Executing after that fails, and closeAll leaves no current statement.
        assertTrue(batch.advance());
        assertEquals("CREATE VIEW v AS SELECT a FROM t", batch.getCommandText());
        assertEquals(QueryType.CREATE, batch.getResultType());
        batch.execute(new ParameterList());
        assertFalse(batch.advance());
        assertEquals("No statement to execute.",
                assertThrows(DatabaseException.class, () -> batch.execute(new ParameterList())).getMessage());
        batch.closeAll();
        assertNull(batch.currentStatement());
    }

    @Test
    void strToDateIsRewrittenKeepingAlias() throws Exception {
        DateFormatRewriter rewriter = new DateFormatRewriter();
        // Only the first item, str_to_date with a format argument, qualifies for rewriting. The
        // one-argument call and the plain column do not.
        ObjectList<SelectItem> items = parse("SELECT str_to_date(d, '%Y') AS y, STR_TO_DATE(d), d FROM t").getColumns();
        assertTrue(rewriter.canRewrite(items.get(0)));
        assertFalse(rewriter.canRewrite(items.get(1)));
        assertFalse(rewriter.canRewrite(items.get(2)));
        // The rewrite gives DATE_FORMAT, keeps the alias y, and keeps the very same argument list
        // object.
        FunctionExpression f = (FunctionExpression) rewriter.rewrite(items.get(0));
        assertEquals("DATE_FORMAT", f.getName());
        assertEquals("y", f.getAlias());
        assertSame(((FunctionExpression) items.get(0)).getArguments(), f.getArguments());
    }

    @Test
    void tokenReaderSplitsImapLine() {
        // {3} followed by CRLF introduces a literal of 3 bytes, so the third token is abc. The
        // quoted value has its backslash escapes removed by readValue.
        byte[] line = "* 12  {3}\r\nabc  \"a \\\"q\\\"\" (FLAGS (\\Seen) {2}\r\n)() NIL".getBytes(StandardCharsets.US_ASCII);
        TokenReader reader = new TokenReader(line);
        assertEquals("*", text(reader.readToken(false)));
        assertEquals("12", text(reader.readToken(false)));
        assertEquals("abc", text(reader.readToken(false)));
        assertEquals("a \"q\"", text(reader.readValue()));
        // The parenthesised group comes back whole. The 2-byte literal ")(" after {2} is skipped
        // while counting brackets, so the group ends at the final ")" of "()".
        assertEquals("(FLAGS (\\Seen) {2}\r\n)()", text(reader.readToken(false)));
        assertEquals("NIL", text(reader.readToken(false)));
        assertFalse(reader.hasMore());
        // A literal that announces 9 bytes while only 2 follow yields an empty token.
        assertEquals(0, new TokenReader("{9}\r\nab".getBytes(StandardCharsets.US_ASCII)).readToken(false).length);
        assertEquals("\"a\\\\b\"", TokenReader.quote("\\a\\b\"", true));
    }

    private static String text(byte[] b) {
        return new String(b, StandardCharsets.US_ASCII);
    }

    @Test
    void linkedNodeListAppendsAndResets() {
        LinkedNodeList list = new LinkedNodeList();
        LinkedNodeList a = new LinkedNodeList(), b = new LinkedNodeList(), c = new LinkedNodeList();
        // The nodes are themselves lists. append links them in order, and each node records the
        // list it joined through getList.
        list.append(a);
        list.append(b);
        list.append(c);
        assertSame(a, list.getHead());
        assertSame(b, a.getNext());
        assertSame(c, list.getTail());
        assertEquals(3, list.getSize());
        assertSame(list, c.getList());
        // After insert(b, 1), b is expected to be both head and tail with size 1, so the earlier
        // chain is no longer reachable from list.
        list.insert(b, 1);
        assertSame(b, list.getHead());
        assertSame(b, list.getTail());
        assertEquals(1, list.getSize());
    }
}
