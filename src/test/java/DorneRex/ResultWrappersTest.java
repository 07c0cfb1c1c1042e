/*
 * Checks wrappers that sit over a ColumnRequest row source. Each test builds an in-memory source
 * with rows(), wraps it, steps next() and reads values back through the wrapper. The cases cover
 * NaN and infinite floats read as null, pseudo-columns hidden with positions remapped, the running
 * maximum of a named check column, a forwarding cursor with no result, and ParserSelector's
 * handler choice for binary columns read as text.
 */
package DorneRex;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

/**
 * The row-stream wrappers over a result: NaN filter, pseudo-column filter, maximum tracking.
 */
class ResultWrappersTest {

    /**
     * The attribute map always holds ColumnName, plus the entries in more, which are read two at a
     * time as key then value, so more is expected to have an even length.
     */
    static ColumnInfo column(String name, int type, String... more) {
        // Copied into a HashMap because Map.of gives an immutable map and the loop below adds
        // entries to it.
        Map<String, String> attributes = new java.util.HashMap<>(Map.of("ColumnName", name));
        for (int i = 0; i < more.length; i += 2)
            attributes.put(more[i], more[i + 1]);
        return new ColumnInfo(attributes, type);
    }

    /**
     * The cursor starts at -1, so the first next() moves to row 0, and next() returns false once
     * it passes the last row.
     */
    static ColumnRequest rows(ColumnInfo[] columns, Object[]... rows) {
        return new ColumnRequest() {
            private int row = -1;

            @Override
            public boolean next() {
                return ++row < rows.length;
            }

            @Override
            public Object getValue(int column, int sqlType) {
                // Ignores sqlType and returns the raw cell of the current row, so it is meaningful
                // only after next() has returned true.
                return rows[row][column];
            }

            @Override
            public ColumnInfo[] getColumns() {
                return columns;
            }
        };
    }

    @Test
    void nanAndInfinityBecomeNull() throws Exception {
        // Row one holds a double NaN and a float negative infinity, and both are expected as null.
        // Row two holds finite values that pass through unchanged.
        ColumnRequest r = new NaNFilteringResult(rows(new ColumnInfo[] { column("a", Types.DOUBLE), column("b", Types.REAL) },
                new Object[] { Double.NaN, Float.NEGATIVE_INFINITY }, new Object[] { 1.5, 2f }));
        assertTrue(r.next());
        assertNull(r.getObject(0));
        assertNull(r.getObject(1));
        assertTrue(r.next());
        assertEquals(1.5, r.getObject(0));
        assertEquals(2f, r.getObjectAt(1, Types.REAL));
    }

    @Test
    void pseudoColumnsAreDroppedUnlessListedAndPositionsMapBack() throws Exception {
        ColumnInfo[] columns = { column("id", Types.INTEGER), column("rowversion", Types.VARCHAR, "IsPseudoColumn", "true"),
                column("name", Types.VARCHAR), column("shown", Types.VARCHAR, "IsPseudoColumn", "true") };
        // Columns 1 and 3 are marked IsPseudoColumn. Only "shown" is listed to keep, so
        // "rowversion" is dropped and the visible order becomes id, name, shown.
        ColumnRequest r = new FilteredColumnResultSet(rows(columns, new Object[] { 1, null, "Ann", "s" }), new MetadataRepository(columns),
                new String[] { "shown" }, null);
        assertEquals(0, r.getColumnCount());
        assertEquals(List.of("id", "name", "shown"), Arrays.stream(r.getColumns()).map(ColumnInfo::getName).toList());
        assertTrue(r.next());
        // Visible position 1 maps back to source column 2, so "Ann" is read rather than the null
        // rowversion. Visible position 2 likewise reads source column 3.
        assertEquals("Ann", r.getValue(1));
        assertFalse(r.isNullAt(1));
        assertEquals("s", r.getObject(2));
    }

    @Test
    void theMaximumOfTheCheckColumnIsTracked() throws Exception {
        ColumnCapabilities check = new ColumnCapabilities();
        check.name = "ts";
        // The check column is "ts". Its rows hold a later timestamp, then a null, then an earlier
        // one, so the maximum must stay with the first row and the null row must not replace it.
        MaxTrackingResultSet r = new MaxTrackingResultSet(rows(new ColumnInfo[] { column("id", Types.INTEGER), column("ts", Types.TIMESTAMP) },
                new Object[] { 1, java.sql.Timestamp.valueOf("2024-05-01 10:05:00") }, new Object[] { 2, null },
                new Object[] { 3, java.sql.Timestamp.valueOf("2024-05-01 10:00:00") }), check);
        // Draining the rows is what feeds the tracker, because values are gathered as rows are
        // stepped.
        while (r.next())
            ;
        // The maximum comes back as a Clock and is compared with compareTo against a Clock built
        // from the same timestamp.
        assertEquals(0, ((Clock) r.getMaxValue()).compareTo(new Clock(java.sql.Timestamp.valueOf("2024-05-01 10:05:00"))));

        // The same capabilities object is renamed and reused to pick the single "code" column for
        // the second wrapper.
        check.name = "code";
        MaxTrackingResultSet hex = new MaxTrackingResultSet(rows(new ColumnInfo[] { column("code", Types.VARCHAR) },
                new Object[] { "0x09" }, new Object[] { "0x0a" }, new Object[] { "0x100" }), check);
        while (hex.next())
            ;
        assertEquals("0x0a", hex.getMaxValue());
    }

    @Test
    void aForwardingCursorWithoutResultIsEmpty() throws Exception {
        // Built with a null result, the cursor is expected to report no rows and a zero row count,
        // and to keep the index it was given.
        ForwardingCursor c = new ForwardingCursor(7, null);
        assertFalse(c.next());
        assertEquals(0, c.getRows().length);
        assertEquals(0, c.getRowCount());
        assertEquals(7, c.getIndex());
    }

    @Test
    void parserSelectorGivesBinaryColumnsReadAsTextTheirOwnHandler() throws Exception {
        // The cast selects which constructor overload receives the null.
        ParserContext context = new ParserContext((ExpressionParser) null);
        // Only a VARBINARY source read as VARCHAR gets its own BinaryTypeHandler. Binary read as
        // an integer and text read as text both get the shared defaultHandler instance itself.
        assertTrue(ParserSelector.selectHandler(Types.VARBINARY, Types.VARCHAR, context) instanceof BinaryTypeHandler);
        assertSame(ParserSelector.defaultHandler, ParserSelector.selectHandler(Types.VARBINARY, Types.INTEGER, context));
        assertSame(ParserSelector.defaultHandler, ParserSelector.selectHandler(Types.VARCHAR, Types.VARCHAR, context));
    }
}
