/*
 * Produces one column-description row per table column, either from a paged Glue table listing or
 * from a SELECT that returns no rows, whose column metadata arrives through addColumn. Rows are
 * built in the connection's single current record, which is filled, then committed or snapshotted,
 * then cleared, so each step must finish with that record before the next one starts. When
 * flattening is on, rows are buffered per table. Struct fields are then expanded into dotted
 * columns, and array elements into indexed columns, with counts sized by a MAX(cardinality) query.
 * An optional synthetic _S3Path column is added for each table that is not a view.
 */
package DorneRex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as the listener passed to fetchRows, so column metadata from the zero-row query comes
 * back through addColumn on this instance.
 */
public class ColumnMetadataReader extends AbstractQueryReader implements MetadataListener, RecordVisitor {
    /**
     * Stays null until readTableColumns loads it, so the cache or direct lookup runs at most once
     * per reader.
     */
    private HashMap<String, String> columnComments = null;
    private String catalogName;
    private String databaseName;
    private String tableName;
    /**
     * Zero means no limit is set, so VARCHAR lengths are passed through unchanged.
     */
    private int maxColumnSize = 0;
    private boolean showS3FilePath;
    /**
     * In the Glue path this is replaced for every row and holds only the table type. In the direct
     * path it also supplies the columnTypes that addColumn reads.
     */
    private ResultCleaner.ColumnInfo tableInfo;
    private boolean flattenObjects;
    /**
     * Buffers snapshots of the direct-path column rows until process expands them as one group.
     */
    private final ArrayList<ConnectionProperties> columnRecords = new ArrayList<>();
    /**
     * A value of -1 expands every observed array element, a value above 0 caps the element count,
     * and 0 leaves arrays unexpanded.
     */
    private int flattenArraysLimit;
    private boolean flattenEnabled;
    private boolean supportNativeDataType;

    @Override
    public void process(Connection2 connection) throws ServiceException {
        // Called first; every read below goes through connectionWrapper and properties.
        initialize(connection);
        maxColumnSize = connectionWrapper.getPropertyOrDefault("MaximumColumnSize", maxColumnSize);
        supportNativeDataType = StringUtils.toBoolean(connectionWrapper.getProperty("SupportNativeDataType"), false);
        showS3FilePath = StringUtils.parseBoolean(properties.getProperty("ShowS3FilePath"), false);
        flattenObjects = StringUtils.parseBoolean(properties.getProperty("FlattenObjects"), false);
        flattenArraysLimit = StringUtils.parseInt(properties.getProperty("FlattenArrays"), 0);
        // FlattenArrays=3 or FlattenObjects=true turns buffering on. FlattenArrays=0 with
        // FlattenObjects=false commits each row directly.
        flattenEnabled = flattenObjects || flattenArraysLimit == -1 || flattenArraysLimit > 0;
        tableName = properties.getProperty("TableName");
        catalogName = getCatalogName(null, properties, connectionWrapper, true);
        databaseName = getSchemaName(null, properties, connectionWrapper, tableName, true);
        GlueMetadataClient glueClient = new GlueMetadataClient(connection, properties);
        // In the Glue branch, a failure of any kind is rethrown as a METADATA error.
        if (glueClient.shouldUseGlue()) {
            try {
                readGlueColumns(connection, glueClient);
            } catch (Exception ex) {
                throw ErrorFactory.wrap(ex, ErrorType.METADATA);
            }
        } else {
            readTableColumns(connection);
            // In the direct path, flattening runs only after every column, including a possible
            // _S3Path row, has been buffered.
            if (flattenEnabled) {
                processFlattenedColumns(columnRecords);
            }
        }
    }

    /**
     * Each listed row describes one column of one table. Rows are turned into column-metadata
     * rows, and the listing is paged until its token runs out or repeats.
     */
    private void readGlueColumns(Connection2 connection, GlueMetadataClient glueClient) throws Exception {
        String schemaName = getSchemaName(null, properties, connectionWrapper, tableName, false);
        // A named schema needs an existing catalog. An empty schema name falls through to listing
        // every schema of the catalog.
        if (!StringUtils.isEmpty(schemaName) && CatalogUtil.findCatalog(connection, catalogName) == null) {
            throw ErrorFactory.toException(new ParseError(ErrorType.METADATA, "Catalog " + catalogName + " does not exist."));
        }

        SchemaInfo[] schemas = StringUtils.isEmpty(schemaName) ? connectionWrapper.getSchemas(catalogName)
                : new SchemaInfo[] { new SchemaInfo(catalogName, schemaName, null) };

        for (SchemaInfo schema : schemas) {
            // Remembers the table of the previous row so that a table's _S3Path row is produced
            // once rows move on to the next table. It persists across pages.
            String lastTableName = "";
            String prevToken = "";
            String lastToken = "";
            do {
                // Recreated for each page, so flattening groups only the rows returned on that
                // page.
                HashMap<String, ArrayList<ConnectionProperties>> groupedRecords = new HashMap<>();
                ConnectionProperties[] rows = glueClient.listTablesWithColumns(schema.getSchema(), prevToken);
                for (int rowIndex = 0; rowIndex < rows.length; rowIndex++) {
                    ConnectionProperties props = rows[rowIndex];
                    // Prefers the storage-descriptor column type, then the partition-key type,
                    // then a placeholder when neither is present.
                    String columnDataType = StringUtils.coalesce(
                            StringUtils.coalesce(props.getProperty("storagedescriptor.columns.type"),
                                    props.getProperty("partitionkeys.type")),
                            "DATA_TYPE_NOT_SPECIFIED");
                    String maxLength = "";
                    String columnSize = "";
                    String columnName = StringUtils.coalesce(props.getProperty("storagedescriptor.columns.name"),
                            props.getProperty("partitionkeys.name"));
                    String currTableName = props.getProperty("name");
                    tableInfo = new ResultCleaner.ColumnInfo();
                    tableInfo.tableType = props.getProperty("tabletype");
                    // Stores the full type text before parameters are stripped, because flattening
                    // later parses complex types from it.
                    connection.setValue("other:rawDataType", columnDataType);
                    boolean isComplex = isComplexType(columnDataType);
                    // For "decimal(10,2)" this yields the type "decimal", maxLength "10" and
                    // columnSize "2". For "varchar(255)" it yields columnSize "255" and leaves
                    // maxLength empty. Complex types are skipped because their parentheses and
                    // commas belong to field lists.
                    if (!isComplex && columnDataType.contains("(")) {
                        int leftParens = columnDataType.indexOf('(');
                        int rightParens = columnDataType.lastIndexOf(')');
                        if (leftParens >= 0 && rightParens > leftParens) {
                            String inner = columnDataType.substring(leftParens + 1, rightParens);
                            inner = StringUtils.replaceAll(inner, "\\s+", "");
                            columnDataType = columnDataType.substring(0, leftParens).trim();
                            if (!StringUtils.isEmpty(inner)) {
                                String[] arr = StringUtils.split(inner, ',');
                                if (arr.length == 2) {
                                    maxLength = arr[0];
                                    columnSize = arr[1];
                                } else {
                                    columnSize = arr[0];
                                }
                            }
                        }
                    }
                    connection.setValue("BaseCatalogName", schema.getCatalog());
                    connection.setValue("BaseSchemaName", schema.getSchema());
                    connection.setValue("TableName", currTableName);
                    connection.setValue("ColumnName", columnName);
                    connection.setValue("DataTypeName", columnDataType);
                    if (supportNativeDataType) {
                        connection.setValue("SystemDataType",
                                StringUtils.normalize(AbstractQueryReader.mapRowToStruct(columnDataType)));
                    }
                    if (!isComplex) {
                        // Receives the second number, or the only number when just one is given.
                        connection.setValue("NumericScale", columnSize);
                        if (JdbcTypes.toSqlType(columnDataType) == Types.VARCHAR) {
                            // With maxColumnSize 4000, a bare "varchar" parses to 0 and reports
                            // 4000, while "varchar(255)" reports 255.
                            int dataLen = StringUtils.parseInt(columnSize, 0);
                            // Clamp unknown or oversized character lengths to the configured maximum
                            if ((dataLen > maxColumnSize || dataLen == 0) && maxColumnSize > 0) {
                                connection.setValue("ColumnSize", maxColumnSize + "");
                            } else {
                                connection.setValue("ColumnSize", columnSize);
                            }
                        } else {
                            // For "decimal(10,2)" this is "10". For a type without two parameters
                            // it stays empty.
                            connection.setValue("NumericPrecision", maxLength);
                        }
                    }
                    connection.setValue("Description", props.getProperty("storagedescriptor.columns.comment"));
                    // When flattening, a copy of the filled row is stored under its table key.
                    // Otherwise the row is committed immediately.
                    if (flattenEnabled) {
                        addNewRecord(groupedRecords, schema.getCatalog(), schema.getSchema(), currTableName);
                    } else {
                        setReadOnlyIfView(connection);
                        connection.commitRow();
                    }
                    // The first table is only recorded. On a table change, the previous table gets
                    // its _S3Path row before tracking moves to the new table.
                    if (showS3FilePath) {
                        if (StringUtils.isEmpty(lastTableName)) {
                            lastTableName = currTableName;
                        } else if (!StringUtils.areEqual(currTableName, lastTableName)) {
                            ConnectionProperties record = createS3PathColumn(lastTableName, catalogName,
                                    schema.getSchema());
                            if (record != null) {
                                if (flattenEnabled) {
                                    addGroupedRecord(record, groupedRecords, schema.getCatalog(),
                                            schema.getSchema(), lastTableName);
                                } else {
                                    emitCopiedRecord(record);
                                }
                            }
                            lastTableName = currTableName;
                        }
                    }
                }
                // Groups are processed in hash-map order, or in sorted key order when either
                // test-file property is set, which makes output order repeatable.
                if (flattenEnabled) {
                    String[] keys = StringUtils.isEmpty(this.properties.getProperty("__httptestfile"))
                            && StringUtils.isEmpty(this.properties.getProperty("__genhttptestfile"))
                                    ? StringUtils.keysOf(groupedRecords)
                                    : StringUtils.sortedKeysOf(groupedRecords);
                    for (String key : keys) {
                        processFlattenedColumns(groupedRecords.get(key));
                    }
                }
                // Paging ends when the client returns no token or returns the token just used.
                lastToken = glueClient.getNextToken();
                // Stop paging when no further token is returned or the token repeats
                if (StringUtils.isEmpty(lastToken)) {
                    break;
                } else if (StringUtils.areEqual(prevToken, lastToken)) {
                    break;
                }
                prevToken = lastToken;
            } while (true);
            // After all pages, the last table seen in this schema still needs its _S3Path row.
            if (showS3FilePath && !StringUtils.isEmpty(lastTableName)) {
                ConnectionProperties record = createS3PathColumn(lastTableName, catalogName, schema.getSchema());
                if (record != null) {
                    emitCopiedRecord(record);
                }
            }
        }
    }

    private void addNewRecord(HashMap<String, ArrayList<ConnectionProperties>> groupedRecords, String baseCatalog,
            String baseSchema, String baseTable) throws ServiceException {
        // Snapshots the current row so the shared record can be cleared for the next column.
        ConnectionProperties record = newRecord();
        addGroupedRecord(record, groupedRecords, baseCatalog, baseSchema, baseTable);
    }

    private void addGroupedRecord(ConnectionProperties record, HashMap<String, ArrayList<ConnectionProperties>> groupedRecords,
            String baseCatalog, String baseSchema, String baseTable) throws ServiceException {
        // Clears the shared current record after the snapshot, so the next row starts empty.
        ConnectionProperties toRecord = connection.getCurrentRecord();
        toRecord.clear("*");
        // Lowercasing the key merges catalog, schema and table names that differ only in case into
        // one group.
        String key = (baseCatalog + "." + baseSchema + "." + baseTable).toLowerCase();
        ArrayList<ConnectionProperties> list = new ArrayList<>();
        if (groupedRecords.containsKey(key)) {
            list = groupedRecords.get(key);
        }
        list.add(record);
        groupedRecords.put(key, list);
    }

    /**
     * Copies the current record into a new one and carries over its read-only flag.
     */
    private ConnectionProperties newRecord() throws ServiceException {
        ConnectionProperties emptyRecord = connection.createRecord();
        if (connection.getCurrentRecord().isReadOnly()) {
            emptyRecord.setReadOnly(true);
        }
        StringUtils.copyRecord(connection.getCurrentRecord(), emptyRecord, false);
        return emptyRecord;
    }

    private void readTableColumns(Connection2 connection) throws ServiceException {
        // These properties are set before the cache and query lookups below.
        if (catalogName != null) {
            properties.setProperty("DataSource", catalogName);
        }
        if (databaseName != null) {
            properties.setProperty("Database", databaseName);
        }
        // Column comments are loaded only once per reader, from the schema cache when it holds
        // this table, otherwise by a direct table lookup.
        if (columnComments == null) {
            SchemaMetadataCache cache = SchemaMetadataCache.load(connection);
            if (cache.hasDatabase(catalogName, databaseName)) {
                HashMap<String, ResultCleaner.ColumnInfo> tables = cache.getTables(catalogName, databaseName);
                // Cache entries are looked up by lowercased table name.
                String lcTableName = tableName.toLowerCase();
                if (tables != null && tables.containsKey(lcTableName)) {
                    tableInfo = tables.get(lcTableName);
                    if (tableInfo != null) {
                        columnComments = tableInfo.columnComments;
                    }
                }
            }
            // Reached when the cache lacks the database or the table. The direct lookup then
            // supplies tableInfo, which addColumn needs.
            if (tableInfo == null) {
                QueryClient queryClient = new QueryClient(connection, properties);
                tableInfo = queryClient.getTableMetadata(catalogName, databaseName, tableName);
                columnComments = tableInfo.columnComments;
            }
        }
        // The WHERE 0 = 1 filter returns no rows, so the query yields only column metadata,
        // delivered through addColumn.
        String query = StringUtils.format("SELECT * FROM \"{0}\".\"{1}\".\"{2}\" WHERE 0 = 1",
                new String[] { catalogName, databaseName, tableName });
        try {
            AbstractQueryReader.fetchRows(connection, "Columns", query, this, properties);
            // The _S3Path row comes after every real column, because fetchRows has returned by
            // this point.
            if (showS3FilePath) {
                ConnectionProperties record = createS3PathColumn(tableName, catalogName, databaseName);
                if (record != null) {
                    // Buffered with the other columns so flattening emits it in order.
                    if (flattenEnabled) {
                        columnRecords.add(record);
                    } else {
                        emitCopiedRecord(record);
                    }
                }
            }
        } catch (ServiceException ex) {
            throw ErrorFactory.wrap(ex, ErrorType.METADATA);
        }
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public boolean isHeaderSkipEnabled() {
        return false;
    }

    /**
     * Data rows are ignored, since only column metadata is used.
     */
    @Override
    public void addRow(ConnectionProperties record) throws ServiceException {
    }

    @Override
    public void addColumn(ConnectionProperties columnRecord) throws ServiceException {
        String columnName = columnRecord.getProperty("ColumnName");
        if (columnComments != null && columnComments.containsKey(columnName)) {
            columnRecord.setProperty("Description", columnComments.get(columnName));
        }
        String currentDataType = StringUtils.coalesce(tableInfo.columnTypes.get(columnName.toLowerCase()),
                "DATA_TYPE_NOT_SPECIFIED");
        columnRecord.setProperty("other:rawDataType", currentDataType);
        if (supportNativeDataType) {
            columnRecord.setProperty("SystemDataType", AbstractQueryReader.mapRowToStruct(currentDataType));
        }
        if (flattenEnabled) {
            // Buffers a copy for later flattening. The current record is not cleared here, so the
            // next column's metadata is written over it.
            columnRecords.add(newRecord());
        } else {
            setReadOnlyIfView(connection);
            connection.commitRow();
        }
    }

    /**
     * Returns null for tables whose source type contains "view" in any case. Otherwise it fills
     * the current record with a read-only String column and returns a copy, which callers buffer
     * or emit.
     */
    private ConnectionProperties createS3PathColumn(String tableName, String catalogName, String databaseName)
            throws ServiceException {
        ConnectionProperties props = CatalogUtil.getTableMetadata(connectionWrapper, catalogName, databaseName,
                tableName, true, false);
        String tableType = props.getProperty("other:SourceTableType");
        if (StringUtils.contains(tableType, "view", true)) {
            return null;
        }
        connection.setValue("BaseCatalogName", catalogName);
        connection.setValue("BaseSchemaName", databaseName);
        connection.setValue("TableName", tableName);
        connection.setValue("ColumnName", "_S3Path");
        connection.setValue("DataTypeName", "String");
        connection.setValue("IsReadOnly", "TRUE");
        connection.setValue("Description",
                "The absolute path of the source Amazon S3 file for each corresponding row in the output.");
        return newRecord();
    }

    @Override
    public boolean isCollecting() {
        // Always reports collecting.
        return true;
    }

    /**
     * Runs two passes over one table's rows. The first gathers array paths and queries their
     * maximum sizes; the second expands struct and array columns and emits every other row as it
     * is. An empty or null list does nothing.
     */
    private void processFlattenedColumns(ArrayList<ConnectionProperties> recordList) throws ServiceException {
        if (recordList == null || recordList.size() == 0) {
            return;
        }
        // Every record in the list shares one table, because lists are grouped by table key or
        // come from a single table.
        String baseCatalog = recordList.get(0).getProperty("BaseCatalogName");
        String baseSchema = recordList.get(0).getProperty("BaseSchemaName");
        String tableName = recordList.get(0).getProperty("TableName");
        ArrayList<String> arrayFieldList = new ArrayList<>();
        for (ConnectionProperties record : recordList) {
            String columnName = record.getProperty("ColumnName");
            String complexTypeStr = StringUtils.coalesce(record.getProperty("other:rawDataType"), "string");
            // Map types are skipped even when they contain arrays, so their arrays are neither
            // sized nor expanded.
            if (!complexTypeStr.startsWith("map<") && complexTypeStr.contains("array<")) {
                ComplexType type = ComplexTypeParser.parseColumnType(columnName, complexTypeStr);
                String parentPath = type.getName();
                collectArrayPaths(type, parentPath, arrayFieldList);
            }
        }
        HashMap<String, Integer> maxArrayLengths = new HashMap<>();
        if (arrayFieldList.size() > 0) {
            StringBuilder fields = new StringBuilder();
            for (int i = 0; i < arrayFieldList.size(); i++) {
                if (i > 0) {
                    fields.append(", ");
                }
                // For the path tags this appends MAX(cardinality(tags)) AS "tagsMaxLength".
                fields.append("MAX(cardinality(").append(arrayFieldList.get(i)).append(")) AS \"")
                        .append(arrayFieldList.get(i))
                        .append("MaxLength\"");
            }
            // The aggregates run through NativeQuery against the base table and return one row,
            // which is read as records[0].
            String query = "SELECT * FROM NativeQuery('SELECT " + fields.toString() + " FROM \"" + baseCatalog + "\".\""
                    + baseSchema + "\".\"" + tableName + "\"')";
            ConnectionProperties[] records = QueryExecutor.executeQuery(query, connectionWrapper);
            for (String arrayField : arrayFieldList) {
                // A missing or unparseable maximum becomes 0, which later turns that array into a
                // single leaf column.
                maxArrayLengths.put(arrayField,
                        StringUtils.parseInt(records[0].getProperty(arrayField + "MaxLength"), 0));
            }
        }
        for (ConnectionProperties record : recordList) {
            String columnName = record.getProperty("ColumnName");
            String complexTypeStr = StringUtils.coalesce(record.getProperty("other:rawDataType"), "string");
            // Only top-level struct or array types are expanded; && binds tighter than ||. A
            // struct is expanded only when FlattenObjects is on, and an array only when array
            // flattening is on.
            boolean shouldFlatten = complexTypeStr.startsWith("struct<") && flattenObjects
                    || complexTypeStr.startsWith("array<") && (flattenArraysLimit == -1 || flattenArraysLimit > 0);
            if (shouldFlatten) {
                ComplexType type = ComplexTypeParser.parseColumnType(columnName, complexTypeStr);
                String fullPath = type.getName();
                String complexTypePath = "\"" + type.getName() + "\"";
                flattenComplexColumn(type, fullPath, complexTypePath, baseCatalog, baseSchema, tableName, maxArrayLengths);
            } else {
                emitCopiedRecord(record);
            }
        }
    }

    /**
     * columnName is the display name, built with dots and [i] indices. path is the matching SQL
     * expression, built with quoted identifiers and 1-based element_at. For example, array arr at
     * i=0 gives "arr[0]" and element_at("arr", 1).
     */
    private void flattenComplexColumn(ComplexType type, String columnName, String path, String catalog, String schema,
            String table, HashMap<String, Integer> maxArrayLengths) throws ServiceException {
        if (flattenObjects && type.getKind() == ColumnKind.STRUCT) {
            for (int i = 0; i < type.getChildCount(); ++i) {
                ComplexType child = type.getChild(i);
                String fullPath = columnName + "." + child.getName();
                String childPath = path + ".\"" + child.getName() + "\"";
                flattenComplexColumn(child, fullPath, childPath, catalog, schema, table, maxArrayLengths);
            }
        } else if ((flattenArraysLimit == -1 || flattenArraysLimit > 0) && type.getKind() == ColumnKind.ARRAY) {
            ComplexType child = type.getElementType();
            int arrayLength = 0;
            // Sizes are keyed by display path, which matches the paths from collectArrayPaths.
            // Arrays nested inside arrays carry [i] names that were never sized, so they come out
            // as one leaf.
            if (maxArrayLengths.containsKey(columnName)) {
                arrayLength = maxArrayLengths.get(columnName);
            }
            if (arrayLength == 0) {
                addComplexLeaf(type, columnName, path, catalog, schema, table);
            } else {
                // With a limit of 2 and an observed length of 5, two elements are produced. With
                // -1, all five are produced.
                int maxArrayLength = (flattenArraysLimit == -1) ? arrayLength : flattenArraysLimit;
                for (int i = 0; i < arrayLength && i < maxArrayLength; ++i) {
                    String fullPath = columnName + "[" + i + "]";
                    String childPath = "element_at(" + path + ", " + (i + 1) + ")";
                    if (child.getKind() == ColumnKind.PRIMITIVE) {
                        addComplexLeaf(child, fullPath, childPath, catalog, schema, table);
                    } else {
                        flattenComplexColumn(child, fullPath, childPath, catalog, schema, table, maxArrayLengths);
                    }
                }
            }
        } else {
            // Anything not expanded, such as a map or a disabled kind, becomes one leaf column.
            addComplexLeaf(type, columnName, path, catalog, schema, table);
        }
    }

    private void addComplexLeaf(ComplexType type, String columnName, String path, String catalog, String schema,
            String table) throws ServiceException {
        // Reuses and clears the shared current record, then commits it as a new row.
        ConnectionProperties record = connection.getCurrentRecord();
        record.clear("*");
        record.setProperty("BaseCatalogName", catalog);
        record.setProperty("BaseSchemaName", schema);
        record.setProperty("TableName", table);
        record.setProperty("ColumnName", columnName);
        record.setProperty("other:complexTypePath", path);
        // Non-primitive leaves are reported as string.
        String dataTypeName = (type.getKind() == ColumnKind.PRIMITIVE) ? type.getTypeName() : "string";
        if (dataTypeName.startsWith("varchar")) {
            // "varchar(20)" gives ColumnSize "20" and the type "varchar".
            record.setProperty("ColumnSize", dataTypeName.substring("varchar(".length(), dataTypeName.length() - 1));
            dataTypeName = "varchar";
        }
        record.setProperty("DataTypeName", dataTypeName);
        connection.commitRow();
    }

    /**
     * Descends into struct fields just as flattenComplexColumn does, but stops at arrays and
     * records their display path for sizing.
     */
    private void collectArrayPaths(ComplexType type, String columnName, ArrayList<String> fieldList) {
        if (flattenObjects && type.getKind() == ColumnKind.STRUCT) {
            for (int i = 0; i < type.getChildCount(); ++i) {
                ComplexType child = type.getChild(i);
                String path = columnName + "." + child.getName();
                collectArrayPaths(child, path, fieldList);
            }
        } else if ((flattenArraysLimit == -1 || flattenArraysLimit > 0) && type.getKind() == ColumnKind.ARRAY) {
            fieldList.add(columnName);
        }
    }

    private void emitCopiedRecord(ConnectionProperties sourceRecord) throws ServiceException {
        // Overwrites the shared current record with the source row, applies the view rule, then
        // commits.
        ConnectionProperties targetRecord = connection.getCurrentRecord();
        targetRecord.clear("*");
        StringUtils.copyRecord(sourceRecord, targetRecord, false);
        setReadOnlyIfView(connection);
        connection.commitRow();
    }

    private void setReadOnlyIfView(Connection2 connection) throws ServiceException {
        // The check is case-insensitive. In the Glue path it uses the table type of the most
        // recent row.
        if (tableInfo != null && StringUtils.textEquals(tableInfo.tableType, "VIEW", true)) {
            connection.setValue("IsReadOnly", "true");
        }
    }

    private static boolean isComplexType(String columnDataType) {
        String[] searchName = new String[] { "ARRAY", "MAP", "STRUCT" };
        for (String s : searchName) {
            // A case-insensitive substring test, so "array<int>" or "struct<a:int>" counts as
            // complex.
            if (columnDataType.toUpperCase().contains(s)) {
                return true;
            }
        }
        return false;
    }
}
