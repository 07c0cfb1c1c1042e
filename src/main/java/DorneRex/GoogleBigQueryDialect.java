/*
 * Adapts the shared dialect base to the driver that isBigQueryDriver recognises. It fixes the
 * product name and replaces the connection settings after the base setup. It hides names with
 * reserved prefixes, turns caching off on column cursors, and creates temp tables by sending a
 * CREATE TABLE ... LIKE statement through NativeQuery. It also reports a fixed list of data types,
 * reading the driver's own type metadata only to decide whether a UUID type is added at the end.
 */
package DorneRex;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class GoogleBigQueryDialect extends BaseDialect {

    public GoogleBigQueryDialect(ConnectionConfig config) {
        super(config);
    }

    @Override
    public String productName() {
        return "GoogleBigQuery";
    }

    @Override
    protected void configureConnection(boolean isOpen) throws Exception {
        // Runs the base setup first and then configureFlags, on every call whether or not the
        // connection is open, so the settings built there are the ones in force afterwards.
        super.configureConnection(isOpen);
        configureFlags();
    }

    /**
     * Matches by substring and ignores case: "com.example.GoogleBigQueryDriver" gives true, and an
     * empty name gives false before any search.
     */
    public static boolean isBigQueryDriver(String driverClass) {
        return !StringUtil.isEmpty(driverClass)
                && (StringUtil.containsIgnoreCase(driverClass, "googlebigquery")
                        || StringUtil.containsIgnoreCase(driverClass, "cdata.jdbc.googlebigquery.GoogleBigQueryDriver"));
    }

    private void configureFlags() {
        // A new object from createSettings replaces whatever settings held, and only strictMode
        // and trimValues are then switched on.
        settings = createSettings();
        settings.strictMode = true;
        settings.trimValues = true;
    }

    @Override
    public ReservedWords2 getReservedWords() {
        // Each call builds a new PrefixExclusionFilter whose excluded prefixes are these five
        // names.
        String[] reserved = new String[] {"_PARTITION", "_TABLE_", "_ROW_TIMESTAMP", "__ROOT__", "_COLIDENTIFIER"};
        PrefixExclusionFilter filter = new PrefixExclusionFilter();
        filter.setExcludedPrefixes(reserved);
        return filter;
    }

    @Override
    public ColumnDefinition openCursor(ColumnRequest request, TableName tableName, ColumnCapabilities caps) throws Exception {
        // Changes are made on the object returned by copy(), and only that object reaches the base
        // openCursor. Caching is always off, a fetchMode of 0 becomes 2, and any other fetchMode
        // is kept.
        ColumnCapabilities cursorCaps = caps.copy();
        cursorCaps.cacheEnabled = false;
        if (cursorCaps.fetchMode == 0) {
            cursorCaps.fetchMode = 2;
        }
        return super.openCursor(request, tableName, cursorCaps);
    }

    /**
     * Returns the quoted catalog, schema and table of temp, not of original. original only
     * supplies the table used in the LIKE clause.
     */
    @Override
    public TableName createTempTable(TableName original, TableName temp, boolean dropFirst, ColumnCapabilities caps)
            throws Exception {
        // Each part of temp is quoted on its own before qualify joins them. That quoted name is
        // both the SQL target and the returned value.
        String quotedTable = quoteName(temp.getTable());
        TableName targetNamespace = TableName.create(quoteName(temp.getCatalog()), quoteName(temp.getSchema()),
            quotedTable).build();
        String targetTable = qualify(targetNamespace);

        // A failed drop is logged at level 2 and swallowed, so creation still goes ahead. The drop
        // also runs before the name checks below.
        if (dropFirst) {
            String dropSql = StringUtil.format("DROP TABLE IF EXISTS {0}", targetTable);
            SqlStatement dropStmt = new SqlStatement(dropSql, null, QueryType.UNKNOWN);
            try {
                execute(new StatementExecution(dropStmt, 1), null, 0);
            } catch (Exception e) {
                log(2, "Unable to drop the temp table[{0}], error: {1}", new Object[] {targetTable, StringUtil.errorMessage(e)});
            }
        }

        // Checked only after the optional drop: a null original, or an empty table name on either
        // side, throws a plain Exception.
        if (original == null || StringUtil.isEmpty(original.getTable()) || targetNamespace == null
                || StringUtil.isEmpty(targetNamespace.getTable())) {
            throw new Exception("Lack of the original table name or temp table name.");
        }

        // The DDL is passed as a quoted string inside NativeQuery(...) and run as
        // QueryType.CREATE. Unlike the drop, an error here reaches the caller.
        String createSql =
                "SELECT * FROM " + "NativeQuery(" + "'" + "CREATE TABLE" + targetTable + " LIKE " + qualify(original) + "')";
        SqlStatement createStmt = new SqlStatement(createSql, null, QueryType.CREATE);
        execute(new StatementExecution(createStmt, 1), new ResultHandler(0), 0);
        return targetNamespace;
    }

    @Override
    protected Vector getDataTypes() throws SQLException {
        Vector types = new Vector();
        DataTypeInfo ti;

        ti = new DataTypeInfo();
        ti.typeName = "VARCHAR";
        ti.sqlType = Types.VARCHAR;
        ti.precision = Integer.MAX_VALUE;
        ti.createFormat = "VARCHAR({0})";
        ti.createParams = "length";
        ti.genericTypeName = "VARCHAR";
        ti.fixedWidth = false;
        ti.creatable = true;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        types.add(ti);

        ti = new DataTypeInfo();
        ti.typeName = "CHAR";
        ti.sqlType = Types.CHAR;
        ti.precision = Integer.MAX_VALUE;
        ti.createFormat = "CHAR({0})";
        ti.createParams = "length";
        ti.genericTypeName = "CHAR";
        ti.fixedWidth = false;
        ti.creatable = true;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        types.add(ti);

        ti = new DataTypeInfo();
        ti.typeName = "BIT";
        // BIT is reported with the JDBC BOOLEAN code and a precision of 1.
        ti.sqlType = Types.BOOLEAN;
        ti.precision = 1;
        ti.createFormat = "BIT";
        ti.createParams = null;
        ti.genericTypeName = "BIT";
        ti.fixedWidth = true;
        ti.creatable = true;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        types.add(ti);

        ti = new DataTypeInfo();
        ti.typeName = "BINARY";
        ti.sqlType = Types.BINARY;
        ti.precision = Integer.MAX_VALUE;
        ti.createFormat = "BINARY({0})";
        ti.createParams = "length";
        ti.genericTypeName = "BINARY";
        ti.fixedWidth = false;
        ti.creatable = true;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        types.add(ti);

        ti = new DataTypeInfo();
        ti.typeName = "VARBINARY";
        ti.sqlType = Types.VARBINARY;
        ti.precision = Integer.MAX_VALUE;
        ti.createFormat = "VARBINARY({0})";
        ti.createParams = "length";
        ti.genericTypeName = "VARBINARY";
        ti.fixedWidth = false;
        ti.creatable = true;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        types.add(ti);

        ti = new DataTypeInfo();
        ti.typeName = "BIGINT";
        ti.sqlType = Types.BIGINT;
        ti.precision = 19;
        ti.createFormat = "BIGINT";
        ti.createParams = null;
        ti.genericTypeName = "BIGINT";
        ti.fixedWidth = true;
        ti.creatable = true;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        types.add(ti);

        ti = new DataTypeInfo();
        ti.typeName = "INTEGER";
        ti.sqlType = Types.INTEGER;
        ti.precision = 10;
        ti.createFormat = "INTEGER";
        ti.createParams = null;
        ti.genericTypeName = "INTEGER";
        ti.fixedWidth = true;
        ti.creatable = true;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        types.add(ti);

        ti = new DataTypeInfo();
        ti.typeName = "SMALLINT";
        ti.sqlType = Types.SMALLINT;
        ti.precision = 5;
        ti.createFormat = "SMALLINT";
        ti.createParams = null;
        ti.genericTypeName = "SMALLINT";
        ti.fixedWidth = true;
        ti.creatable = true;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        types.add(ti);

        ti = new DataTypeInfo();
        ti.typeName = "FLOAT";
        ti.sqlType = Types.FLOAT;
        ti.precision = 24;
        ti.createFormat = "FLOAT";
        ti.createParams = null;
        ti.genericTypeName = "FLOAT";
        ti.fixedWidth = true;
        ti.creatable = true;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        types.add(ti);

        ti = new DataTypeInfo();
        ti.typeName = "DOUBLE";
        ti.sqlType = Types.DOUBLE;
        ti.precision = 53;
        ti.createFormat = "DOUBLE";
        ti.createParams = null;
        ti.genericTypeName = "DOUBLE";
        ti.fixedWidth = true;
        ti.creatable = true;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        types.add(ti);

        // DECIMAL is the only entry with two create parameters. It is also the only one with
        // maxPrecision, minScale and default precision and scale set, here 38, 0, 9 and 0.
        ti = new DataTypeInfo();
        ti.typeName = "DECIMAL";
        ti.sqlType = Types.DECIMAL;
        ti.precision = 38;
        ti.createFormat = "DECIMAL({0},{1})";
        ti.createParams = "precision, scale";
        ti.genericTypeName = "DECIMAL";
        ti.fixedWidth = true;
        ti.creatable = true;
        ti.maxPrecision = "38";
        ti.minScale = "0";
        ti.defaultPrecision = "9";
        ti.defaultScale = "0";
        types.add(ti);

        ti = new DataTypeInfo();
        ti.typeName = "DATE";
        ti.sqlType = Types.DATE;
        ti.precision = 3;
        ti.createFormat = "DATE";
        ti.createParams = null;
        ti.genericTypeName = "DATE";
        ti.fixedWidth = true;
        ti.creatable = true;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        types.add(ti);

        ti = new DataTypeInfo();
        ti.typeName = "TIME";
        ti.sqlType = Types.TIME;
        ti.precision = 5;
        ti.createFormat = "TIME";
        ti.createParams = null;
        ti.genericTypeName = "TIME";
        ti.fixedWidth = true;
        ti.creatable = true;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        types.add(ti);

        // TIMESTAMP carries a sqlType that is not a java.sql.Types constant, with Types.TIMESTAMP
        // as its base and the generic name TIMESTAMP_TZ. DATETIME below uses Types.TIMESTAMP
        // directly with the generic name TIMESTAMP.
        ti = new DataTypeInfo();
        ti.typeName = "TIMESTAMP";
        ti.sqlType = 132184;
        ti.baseSqlType = Types.TIMESTAMP;
        ti.precision = 8;
        ti.createFormat = "TIMESTAMP";
        ti.createParams = null;
        ti.genericTypeName = "TIMESTAMP_TZ";
        ti.fixedWidth = true;
        ti.creatable = true;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        types.add(ti);

        ti = new DataTypeInfo();
        ti.typeName = "DATETIME";
        ti.sqlType = Types.TIMESTAMP;
        ti.precision = 8;
        ti.createFormat = "DATETIME";
        ti.createParams = null;
        ti.genericTypeName = "TIMESTAMP";
        ti.fixedWidth = true;
        ti.creatable = true;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        types.add(ti);

        ResultSet rs = null;
        // If the driver metadata cannot be read, the fixed list is returned without the UUID
        // check.
        try {
            rs = connection.getMetaData().getTypeInfo();
        } catch (Exception e) {
            return types;
        }

        List knownTypes = new ArrayList();
        // Type names are upper-cased before matching, so a uuid reported in any letter case
        // counts. A null result set leaves the list of known names empty.
        if (rs != null) {
            while (rs.next()) {
                knownTypes.add(rs.getString("TYPE_NAME").toUpperCase());
            }
        }

        // UUID is only offered when the server reports it
        if (knownTypes.contains("UUID")) {
            // UUID is the only entry with creatable set to false.
            ti = new DataTypeInfo();
            ti.typeName = "UUID";
            ti.sqlType = 66647;
            ti.precision = 16;
            ti.createFormat = "UUID";
            ti.createParams = null;
            ti.genericTypeName = "UUID";
            ti.fixedWidth = false;
            ti.creatable = false;
            ti.defaultPrecision = null;
            ti.defaultScale = null;
            types.add(ti);
        }
        return types;
    }
}
