/*
 * Lists the tables of one catalog and schema as output rows, and stamps those names onto rows
 * passed to addRow. process resolves the catalog and schema through inherited helpers.
 * collectTables then either pages through GlueMetadataClient results or reads one map from
 * QueryClient, and hands each table to emitTable, which writes the row's values on the connection
 * and calls emitRow. Only the QueryClient path writes its map into SchemaMetadataCache. The
 * catalogName and schemaName fields are set before any row is emitted and are read by emitTable
 * and addRow.
 */
package DorneRex;

import java.util.Enumeration;
import java.util.HashMap;

public class AthenaTableCatalogReader extends AbstractQueryReader implements MetadataListener, RecordVisitor {

    /**
     * Set by process and by collectTables. emitTable takes only the catalog from here, while
     * addRow reads both, so they hold the names of the last collection.
     */
    private String catalogName;
    private String schemaName;

    @Override
    public void process(Connection2 connection) throws DatabaseException {
        initialize(connection);
        catalogName = getCatalogName(null, properties, connectionWrapper, false);
        schemaName = getSchemaName(null, properties, connectionWrapper, null, false);
        collectTables(catalogName, schemaName);
    }

    /**
     * The fields are updated here because emitTable and addRow read catalogName and
     * schemaName.
     */
    private void collectTables(String cat, String schema) throws DatabaseException {
        catalogName = cat;
        schemaName = schema;
        // Defaults to false, in which case every emitted row reports TABLE whatever the source
        // type is.
        boolean includeTableType = connectionWrapper.getBoolean("IncludeTableTypes", false);
        GlueMetadataClient glue = new GlueMetadataClient(connection, properties);
        if (glue.shouldUseGlue()) {
            // Nothing is listed without a schema, or when a catalog is given that is not
            // AwsDataCatalog in some letter case; an empty catalog is let through.
            if (StringUtil.isEmpty(schema) || (!StringUtil.isEmpty(cat) && !StringUtil.equalsIgnoreCase("AwsDataCatalog", cat))) {
                return;
            }

            // page through the results until the token is empty or stops changing
            String nextToken = "";
            String previousToken;
            // Example: if the pages report the tokens "a" and then "a" again, listTables runs
            // twice, first with "" and then with "a", and the repeated token ends the loop.
            do {
                previousToken = nextToken;
                for (ConnectionProperties table : glue.listTables(schema, nextToken)) {
                    // Both the resolved type and the raw TableType go to emitTable. The
                    // description falls back to parameters.comment, and the path falls back to
                    // storagedescriptor.location.
                    String tableType = resolveTableType(includeTableType, table.getProperty("TableType"));
                    String description =
                            StringUtil.firstNonEmpty(table.getProperty("description"),
                                          table.getProperty("parameters.comment"));
                    String s3Path =
                            StringUtil.firstNonEmpty(table.getProperty("parameters.location"),
                                          table.getProperty("storagedescriptor.location"));
                    emitTable(schema, table.getProperty("Name"), tableType, description, table.getProperty("TableType"), s3Path);
                }
                nextToken = glue.getNextToken();
            } while (!StringUtil.isEmpty(nextToken) && !StringUtil.equalsIgnoreCase(previousToken, nextToken));
            return;
        }

        QueryClient queryClient = new QueryClient(connection, properties);
        HashMap tables = queryClient.getTableMetadata(cat, schema);
        // A null map ends the call with no rows emitted and no cache update.
        if (tables == null) {
            return;
        }

        Enumeration tableNames = StringUtil.keys(tables);
        while (tableNames.hasMoreElements()) {
            String table = (String) tableNames.nextElement();
            ResultCleaner.ColumnInfo columnInfo = (ResultCleaner.ColumnInfo) tables.get(table);
            emitTable(schema, table, resolveTableType(includeTableType, columnInfo.tableType), columnInfo.description,
                columnInfo.tableType, columnInfo.location);
        }

        // Reads the stored cache, adds this catalog and schema's map, and writes it back, only
        // after every row has been emitted.
        SchemaMetadataCache cache = SchemaMetadataCache.load(connection);
        cache.putTables(cat, schema, tables);
        SchemaMetadataCache.save(connection, cache);
    }

    /**
     * Examples: (false, "VIEW") gives TABLE, (true, "") gives EXTERNAL_TABLE, and (true, "VIEW")
     * gives VIEW.
     */
    private static String resolveTableType(boolean includeTableType, String tableType) {
        if (!includeTableType) {
            return "TABLE";
        }
        if (StringUtil.isEmpty(tableType)) {
            return "EXTERNAL_TABLE";
        }
        return tableType;
    }

    private void emitTable(String schema, String table, String tableType, String description, String rawTableType, String s3Path)
            throws DatabaseException {
        // BaseCatalogName comes from the field rather than a parameter, so collectTables must set
        // it first. Description is written only when it is non-empty.
        connection.setValue("BaseCatalogName", catalogName);
        connection.setValue("BaseSchemaName", schema);
        connection.setValue("TableName", table);
        connection.setValue("TableType", tableType);
        connection.setValue("other:SourceTableType", rawTableType);
        connection.setValue("S3Path", s3Path);
        connection.setValue("IsInsertable", "true");
        connection.setValue("IsUpdateable", "false");
        connection.setValue("IsDeletable", "false");
        if (!StringUtil.isEmpty(description)) {
            connection.setValue("Description", description);
        }
        connection.emitRow();
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public boolean isCollecting() {
        return true;
    }

    @Override
    public void addRow(ConnectionProperties tableData) throws DatabaseException {
        // Relies on the fields set by process. The table name is copied from the row's own
        // tab_name property.
        tableData.setProperty("BaseCatalogName", catalogName);
        tableData.setProperty("BaseSchemaName", schemaName);
        tableData.setProperty("TableName", tableData.getProperty("tab_name"));
    }

    @Override
    public void addColumn(ConnectionProperties row) throws DatabaseException {
    }

    @Override
    public boolean isHeaderSkipEnabled() {
        return false;
    }
}
