package DorneRex;

import java.util.Hashtable;
import java.util.List;

/**
 * Resolves a select item to its column metadata by grouping the schema columns per table name and
 * falling back to the shared set of columns that have no table name.
 */
public class TableResolver extends ColumnResolver {
    private Hashtable<String, MetadataRepository> tableMap;
    private ColumnInfo[] schemas;
    private boolean strictMatch;

    /**
     * Constructs a new TableResolver object, which can be used to find columns in a subset of structural data.
     *
     * @param schemas the table structure to be accessed
     */
    public TableResolver(ColumnInfo[] schemas) {
        this.schemas = schemas;
        this.strictMatch = false;
    }

    public void setStrictMatch(boolean strict) {
        this.strictMatch = strict;
    }

    @Override
    public ColumnInfo findTable(TableName tableName, SelectItem column) throws Exception {
        // The index is built lazily on the first lookup, so schemas must not change after the
        // first call to findTable.
        if (tableMap == null) {
            // build the table map/subset tree as needed.
            tableMap = indexTables(schemas);
        }
        String table = null;
        TableName t = column.getTable();

        // A column qualifier with neither an alias nor a table name is replaced by the statement's
        // table name.
        if (t == null || (StringUtils.isNullOrEmpty(t.getAlias()) && StringUtils.isNullOrEmpty(t.getName()))) {
            // try to use whatever qualifier we have..?
            t = tableName;
        }

        if (t != null) {
            // use at least the correlation name, or table name.
            table = t.getAlias();
            // The alias wins over the table name, so "FROM orders o" looks up "o" first.
            if (StringUtils.isNullOrEmpty(table)) {
                table = t.getName();
            }
        }

        if (StringUtils.isNullOrEmpty(table)) {
            // use fallback to 'shared' set of columns.
            return lookupTable("__no_table_ref_#cdata", column);
        }

        ColumnInfo info = lookupTable(table, column);
        // A miss in the named table retries the nameless set, so a column can resolve even when
        // its qualifier names an unknown table.
        if (info == null) {
            // but now when subset lookup broke down, try the fallback..?
            info = lookupTable("__no_table_ref_#cdata", column);
        }
        return info;
    }

    //-- static helper functions

    public static ColumnInfo[] buildColumnMetadata(ConnectionConfig config, String tableName, List<ConnectionProperties> rows) throws Exception {
        // Rows whose TableName is null are skipped, but an empty string stops the scan and then
        // falls through to the supplied tableName.
        int f = 0;
        String name = null;
        while (f < rows.size() && name == null) {
            // find the first row with a valid name
            name = rows.get(f).getProperty("TableName");
            f++;
        }

        // fall back to the supplied table name.
        if (StringUtils.isNullOrEmpty(name)) {
            name = tableName;
        }

        ColumnMetadataBuilder m = new ColumnMetadataBuilder(config, null);
        ColumnInfo[] basemeta = m.buildColumns(name, rows, false);
        ColumnInfo[] cimd = new ColumnInfo[basemeta.length];

        // wrap each column together with its base column name.
        for (int i = 0; i < basemeta.length; i++) {
            ColumnInfo cmd = basemeta[i];
            // BaseColumnName is preferred so the wrapper keeps the source column even when the
            // column is exposed under another name.
            String column = cmd.getAttribute("BaseColumnName");
            if (column == null) {
                column = cmd.getColumnName();
            }
            // The table name is passed twice on purpose, as both the table and the base table of
            // the wrapper.
            cimd[i] = ColumnMetadataWrapper.create(i, cmd.getTableName(), cmd.getTableName(),
                    column, cmd.getColumnName(), cmd);
        }
        return cimd;
    }

    /**
     * @param tableFilter the table structure to be accessed
     * @param table       the table name of the result
     */
    public static SqlParserContext buildSchema(ColumnInfo[] tableFilter, TableName table, boolean strict, AbstractTableItem overlayItem) throws Exception {
        // process the array of qualifying-filters into a tree structure.
        if (tableFilter != null && tableFilter.length > 0) {
            // convert from filter-array to columns array.
            ObjectList output = new ObjectList();

            for (int z = 0; z < tableFilter.length; z++) {
                ColumnInfo col = tableFilter[z];
                // if strict then only include key columns.
                if (!strict || (strict && col.isKeyColumn())) {
                    TableName t = null;
                    StringLiteral sl;
                    SelectItem sc = null;

                    String columnName = col.getSourceColumnName();
                    if (overlayItem != null) {
                        if (!(StringUtils.isNullOrEmpty(col.getTableName()))) {
                            TableName t2 = overlayItem.findTable(col.getTableName());
                            if (t2 != null) {
                                t = TableName.of(t2.hasAlias() ? t2.getAlias() : t2.getName()).build();
                            }
                        }
                        if (!(StringUtils.isNullOrEmpty(columnName))) {
                            sc = overlayItem.findColumn(col.getTableName(), columnName);
                        }
                    }
                    // When the overlay resolves the column, its name is used together with the
                    // source name; otherwise only the metadata column name is used.
                    if (sc != null) {
                        sl = new StringLiteral(t, sc.getName(), columnName);
                    } else {
                        sl = new StringLiteral(t, col.getColumnName());
                    }
                    output.add(sl);
                }

            }

            // force all columns into a single 'table'-'in memory' object.
            String tableName = table.getAlias();
            if (StringUtils.isNullOrEmpty(tableName)) {
                tableName = table.getName();
            }

            return new ParserContext(output, null, null, null, null,
                    false, TableName.of(tableName).build(), null, false,
                    null, null, false, null);
        }
        // Reached for a null or empty tableFilter.
        throw ErrorFactory.create(ErrorType.CORE, "Unable to get schema.");
    }

    /**
     * @param repository                the table structure to be accessed
     * @param tableName                 the name of the resulting table
     * @param keyColumnsOnly
     */
    public static SqlStatement buildResultSchema(MetadataRepository repository, String tableName, boolean keyColumnsOnly) throws Exception {
        return buildResultSchema(repository, tableName, keyColumnsOnly, null);
    }

    public static SqlStatement buildResultSchema(MetadataRepository repository, String tableName, boolean keyColumnsOnly, AbstractTableItem overlayItem) throws Exception {
        // An empty repository throws instead of returning a statement with no columns.
        if (!repository.isEmpty()) {
            // convert from filter-array to columns array.
            ObjectList output = new ObjectList();

            for (int z = 0; z < repository.size(); z++) {
                // Same column selection as buildSchema, driven by repository indexes instead of an
                // array.
                if (!keyColumnsOnly || (keyColumnsOnly && repository.isKeyColumn(z))) {
                    TableName t = null;
                    StringLiteral sl;
                    SelectItem sc = null;

                    String columnName = repository.getSourceColumnName(z);
                    if (overlayItem != null) {
                        if (!(StringUtils.isNullOrEmpty(repository.getTableName(z)))) {
                            TableName t2 = overlayItem.findTable(repository.getTableName(z));
                            if (t2 != null) {
                                t = TableName.of(t2.hasAlias() ? t2.getAlias() : t2.getName()).build();
                            }
                        }
                        if (!(StringUtils.isNullOrEmpty(columnName))) {
                            sc = overlayItem.findColumn(repository.getTableName(z), columnName);
                        }
                    }

                    if (sc != null) {
                        sl = new StringLiteral(t, sc.getName(), columnName);
                    } else {
                        sl = new StringLiteral(t, repository.getColumnName(z));
                    }
                    output.add(sl);
                }

            }

            ParserContext pc = new ParserContext(output, null, null, null, null, false,
                    TableName.of(tableName).build(), null, false, null, null, false, null);
            return new SqlStatement(pc);
        }

        throw ErrorFactory.create(ErrorType.CORE, "Unable to get schema.");
    }

    //-- implementation

    /**
     * This method builds a catalog structure that we can use to efficiently find the columns that we
     * are interested in based on TableRef and Column values.
     *
     * @param schemas the table structure to be accessed
     */
    private static Hashtable<String, MetadataRepository> indexTables(ColumnInfo[] schemas) {
        Hashtable<String, MetadataRepository> map = new Hashtable<String, MetadataRepository>();
        // A null schema gives an empty map, so every lookup returns null.
        if (schemas == null) return map;

        for (int i = 0; i < schemas.length; i++) {
            ColumnInfo cmd = schemas[i];

            String key = cmd.getBaseTableName();
            if (StringUtils.isNullOrEmpty(key)) {
                // columns without a table name go into the 'nameless' set.
                key = "__no_table_ref_#cdata";
            }
            // Keys are lower-cased here and in lookupTable, so table matching ignores case.
            key = key.toLowerCase();

            MetadataRepository mdt;
            if (map.containsKey(key)) {
                mdt = map.get(key);
            } else {
                // allocate a new entry for this 'table'..
                mdt = new MetadataRepository();
                map.put(key, mdt);

                // The internal table name is registered only when the table is first seen, as a
                // second key to the same repository.
                String intName = cmd.getAttribute("InternalTableName");
                if (!StringUtils.isNullOrEmpty(intName)) {
                    map.put(intName.toLowerCase(), mdt);
                }
            }

            mdt.addColumn(cmd);
        }
        return map;
    }

    /**
     * Returns null when the table key is unknown or the column is not found.
     */
    private ColumnInfo lookupTable(String key, SelectItem column) throws Exception {
        key = key.toLowerCase();
        MetadataRepository mdt = null;
        if (tableMap.containsKey(key)) {
            mdt = tableMap.get(key);
        }

        ColumnInfo infoMatch = null;
        if (mdt != null) {
            // find the matching column by its alias, or else by its name.

            boolean strict = strictMatch;
            // Any item other than a StringLiteral is matched by alias when it has one, even when
            // strictMatch is off.
            if (!strict && !(column instanceof StringLiteral)) {
                // non-literal 'column' must be qualified in some way.
                strict = true;
            }

            int idx;
            String name = column.getAlias();
            // With no alias, a strict lookup still falls back to matching by name.
            if (strict && !StringUtils.isNullOrEmpty(name)) {
                idx = mdt.findIndex(null, name);
            } else {
                idx = mdt.findIndex(column.getName(), null);
            }

            if (idx > -1) {
                infoMatch = mdt.getItem(idx);
            }
        }
        return infoMatch;
    }
}
