/*
 * Answers the JDBC catalog calls that JdbcProxy routes to call by method name. Each case builds a
 * list of Object arrays and wraps it with result into a ResultSet proxy. getTables and getColumns
 * share tables, which filters the handler's table listing by the call's first three arguments;
 * getColumns then asks the handler for each table's columns. Every name pattern is checked with
 * like, which ignores case and treats a null pattern as matching everything.
 */
package DorneRex;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The JDBC catalog calls: getTables, getColumns and getProcedures go to the handler chain's listings
 * (getTables, getSchemas(catalog, schema, table, column) for each table, getProcedures), getSchemas
 * and getCatalogs to sys_schemas and sys_catalogs, filtered by the JDBC name patterns (% and _).
 */
class JdbcDatabaseMetaData extends JdbcProxy
{
    private final ConnectionConfig config;
    private final QueryHandler handler;

    JdbcDatabaseMetaData(ConnectionConfig config, QueryHandler handler)
    {
        this.config = config;
        this.handler = handler;
    }

    @Override
    Object call(String name, Object[] args) throws Exception
    {
        List<Object[]> rows = new ArrayList<>();
        switch (name)
        {
            // args[3] is the getTables types array. Null keeps every table type; otherwise a table
            // is kept only when its TableType equals one of the listed strings, case included.
            case "getTables":
                for (CatalogInfo t : tables(args))
                    if (args[3] == null || Arrays.asList((String[]) args[3]).contains(t.get("TableType")))
                        rows.add(new Object[] { t.get("BaseCatalogName"), t.get("BaseSchemaName"), t.get("TableName"), t.get("TableType"), t.get("Description") });
                return result(rows, "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS");
            case "getColumns":
                // The column pattern is passed to handler.getSchemas and also checked here with
                // like, so the rows are filtered whatever the handler returns. A ColumnSize that
                // is missing or not a number becomes 0.
                for (CatalogInfo t : tables(args))
                    for (ColumnInfo c : handler.getSchemas(t.get("BaseCatalogName"), t.get("BaseSchemaName"), t.get("TableName"), (String) args[3]))
                        if (like((String) args[3], c.getColumnName()))
                            rows.add(new Object[] { t.get("BaseCatalogName"), t.get("BaseSchemaName"), t.get("TableName"), c.getColumnName(),
                                    c.getSqlType(), c.getTypeName(), StringUtil.toInt(c.getAttribute("ColumnSize"), 0), c.getAttribute("Description") });
                return result(rows, "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "REMARKS");
            case "getSchemas":
                // The no-argument form passes a null catalog and keeps every schema; the
                // two-argument form also filters by the schema pattern in args[1]. Each row puts
                // the schema before the catalog, as JDBC orders these columns.
                for (SchemaInfo s : config.getSchemas(args.length > 0 ? (String) args[0] : null))
                    if (args.length < 2 || like((String) args[1], s.getSchema()))
                        rows.add(new Object[] { s.getSchema(), s.getCatalog() });
                return result(rows, "TABLE_SCHEM", "TABLE_CATALOG");
            case "getCatalogs":
                // Catalogs come from listing the sys_catalogs.rsd script with no filters, and no
                // pattern is applied, so every listed CatalogName becomes a row.
                for (ConnectionProperties c : new ScriptRunner(config).list("sys_catalogs.rsd", null, null, null))
                    rows.add(new Object[] { c.getProperty("CatalogName") });
                return result(rows, "TABLE_CAT");
            case "getProcedures":
                // Only the catalog goes to the handler; the schema and procedure-name patterns are
                // tested here. PROCEDURE_TYPE is fixed at procedureResultUnknown for every row.
                for (ProcedureInfo p : handler.getProcedures((String) args[0], null, null, null))
                    if (like((String) args[1], p.get("ROUTINE_SCHEMA")) && like((String) args[2], p.get("ROUTINE_NAME")))
                        rows.add(new Object[] { p.get("ROUTINE_CATALOG"), p.get("ROUTINE_SCHEMA"), p.get("ROUTINE_NAME"), p.get("ROUTINE_COMMENT"),
                                DatabaseMetaData.procedureResultUnknown, p.get("SPECIFIC_NAME") });
                return result(rows, "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "REMARKS", "PROCEDURE_TYPE", "SPECIFIC_NAME");
            // Any other DatabaseMetaData method throws SQLFeatureNotSupportedException, and
            // JdbcProxy rethrows it unchanged because it is already an SQLException.
            default: throw unsupported(name);
        }
    }

    /** The tables matching the catalog, schema pattern and table pattern of the call. */
    private List<CatalogInfo> tables(Object[] args) throws Exception
    {
        List<CatalogInfo> found = new ArrayList<>();
        // The catalog in args[0] must equal BaseCatalogName exactly, case included, unless it is
        // null. The schema and table arguments are case-insensitive patterns.
        for (CatalogInfo t : handler.getTables())
            if ((args[0] == null || args[0].equals(t.get("BaseCatalogName"))) && like((String) args[1], t.get("BaseSchemaName"))
                    && like((String) args[2], t.get("TableName")))
                found.add(t);
        return found;
    }

    private static boolean like(String pattern, String value)
    {
        // Each run of characters other than % and _ is wrapped in \Q...\E so regex characters in
        // names match literally; then % becomes .* and _ becomes one character. Example: "ord%"
        // becomes \Qord\E.*, which matches "Orders" once both sides are lowercased. A null value
        // never matches a non-null pattern.
        return pattern == null || (value != null && value.toLowerCase().matches(
                pattern.toLowerCase().replaceAll("[^%_]+", "\\\\Q$0\\\\E").replace("%", ".*").replace("_", ".")));
    }

    /** A result set over the rows; DATA_TYPE, COLUMN_SIZE and PROCEDURE_TYPE are integers, the rest text. */
    private static ResultSet result(List<Object[]> rows, String... names) throws Exception
    {
        ColumnInfo[] columns = new ColumnInfo[names.length];
        for (int i = 0; i < names.length; i++)
            columns[i] = new ColumnInfo(Map.of("ColumnName", names[i]), names[i].matches("DATA_TYPE|COLUMN_SIZE|PROCEDURE_TYPE") ? Types.INTEGER : Types.VARCHAR);
        return new JdbcResultSet(new ColumnRequest()
        {
            // The cursor starts before the first row. next advances it and reports whether a row
            // exists there, and getValue reads the current row by zero-based column index.
            private int row = -1;

            @Override
            public boolean next()
            {
                return ++row < rows.size();
            }

            @Override
            public Object getValue(int column, int sqlType)
            {
                return rows.get(row)[column];
            }

            @Override
            public ColumnInfo[] getColumns()
            {
                return columns;
            }
        }).as(ResultSet.class);
    }
}
