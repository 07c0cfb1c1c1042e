/*
 * Declares what each link of the handler chain must answer: statement execution, connection
 * lifecycle calls, and catalog lookups that return metadata records.
 */
package DorneRex;

/**
 * One link of the handler chain: it answers the statements and catalog calls it takes and hands
 * the rest to the next one.
 */
public interface QueryHandler
{
    /**
     * maxItems is the row cap the caller asks for: QueryBuilder passes its limit and QueryExecutor
     * passes -1 with a fresh empty ParameterList.
     */
    ColumnRequest execute(RequestContext context, ParameterList parameters, int maxItems) throws Exception;

    boolean isReady() throws Exception;

    void setAutoCommit(boolean autoCommit) throws Exception;

    void reset() throws Exception;

    void flush() throws Exception;

    void commit() throws Exception;

    void setFetchSize(int count) throws Exception;

    void init() throws Exception;

    /**
     * ProxyConnection.close calls this to close the chain behind a JDBC connection.
     */
    void close() throws Exception;

    void begin() throws Exception;

    void end() throws Exception;

    /**
     * The catalog methods below return arrays of metadata records, such as ProcedureInfo for
     * sys_procedures rows.
     */
    CatalogInfo[] getTables() throws Exception;

    SchemaInfo[] getColumns(String table) throws Exception;

    ProcedureInfo[] getProcedures(String catalog, String schema, String name, String[] types) throws Exception;

    ColumnInfo[] getSchemas(String catalog, String schema, String name, String types) throws Exception;

    IndexInfo[] getIndexes(String catalog, String schema, String table) throws Exception;

    PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table, int flags) throws Exception;

    ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table) throws Exception;

    KeyInfo[] getBestRowIdentifier(String catalog, String schema, String table) throws Exception;

    MetaRecord[] getVersionColumns(String catalog, String schema, String table) throws Exception;

    KeyInfo[] getExportedKeys(String catalog, String schema, String table) throws Exception;

    MetaRecord[] getImportedKeys(String catalog, String schema, String table) throws Exception;
}
