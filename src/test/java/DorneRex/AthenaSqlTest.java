/*
 * Checks the exact Athena text produced for parsed SELECT statements: each input is prepared
 * without a config, rewritten by ResultFlattener with ShowS3FilePath on, and rendered by
 * AthenaSqlGenerator, and the output is compared as a whole string.
 */
package DorneRex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import org.junit.jupiter.api.Test;

/**
 * The Athena SQL the readers send: a parsed SELECT rewritten by ResultFlattener and written by
 * AthenaSqlGenerator, as AbstractQueryReader.buildQuery does.
 */
class AthenaSqlTest {

    private static String athena(String sql) throws Exception {
        SqlStatement statement = SqlStatement.prepare(null, sql);
        // ShowS3FilePath is set to true here, and the _S3Path case in the second test is checked
        // with it on.
        new ResultFlattener(new ConnectionConfig(Map.of("ShowS3FilePath", "true")), null).apply(statement);
        return new AthenaSqlGenerator(null, 1, false, null).renderItem(statement.getTableItem());
    }

    @Test
    void dateTextComparedWithAColumnBecomesADateOrTimestampOnTheSameSide() throws Exception {
        // Date-only text becomes a DATE literal even when it stands left of the column; in the
        // next case the date-time text becomes TIMESTAMP while '12' compared with n stays plain
        // text.
        assertEquals("SELECT * FROM \"t\" WHERE DATE '2020-01-02' < \"d\"", athena("SELECT * FROM t WHERE '2020-01-02' < d"));
        assertEquals("SELECT \"a\" FROM \"t\" WHERE \"d\" >= TIMESTAMP '2020-01-02 10:30:00' AND \"n\" = '12'",
                athena("SELECT a FROM t WHERE d >= '2020-01-02 10:30:00' AND n = '12'"));
    }

    @Test
    void castTypesLimitAndTheS3PathColumnAreWrittenForAthena() throws Exception {
        // int and float are written as integer and real, and LIMIT 10 OFFSET 2 comes back as
        // OFFSET 2 LIMIT 10.
        assertEquals("SELECT CAST(\"a\" AS integer), CAST(\"b\" AS real) FROM \"t\" OFFSET 2 LIMIT 10",
                athena("SELECT CAST(a AS int), CAST(b AS float) FROM t LIMIT 10 OFFSET 2"));
        assertEquals("SELECT \"$path\" AS \"_S3Path\", \"a\" FROM \"t\" GROUP BY \"$path\"",
                athena("SELECT _S3Path, a FROM t GROUP BY _S3Path"));
        // The literal 1 is taken from a parsed SELECT 1 and the same expression object is added
        // twice, so the row list renders as 1, 1.
        ObjectList<Expression> values = new ObjectList<>();
        values.add(SqlStatement.prepare(null, "SELECT 1").getTableItem().getColumns().get(0).getExpression());
        values.add(values.get(0));
        assertEquals("(VALUES 1, 1)", new AthenaSqlGenerator(null, 1, false, null).renderValues(new ScopedArgs("v", values)));
    }
}
