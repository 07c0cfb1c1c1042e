/*
 * Connects lazily to a cache database, runs statements on it, reads its catalog through JDBC
 * metadata, and copies rows into its tables. ensureConnected starts every public operation that
 * touches the connection. It gets a Connection3 from the data access or from createConnection,
 * opens it with the URL built from CacheConnection, and keeps the identifier quoting the database
 * reports. openCursor has a fixed order: create the target if it is missing, rebuild a staging
 * copy, insert the rows there, merge them into the target, then drop the staging table. Subclasses
 * change behaviour through hooks such as buildConnectionString, getDataTypes, mapJdbcType,
 * convertValue and getLastInsertIdQuery.
 */
package DorneRex;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Base of the cache-database dialects: it opens the cache connection from the CacheDriver and
 * CacheConnection settings, runs statements on it, reads its catalog and copies a result's rows
 * into a table (a staging table shaped like the target, the rows inserted there, then merged).
 */
public abstract class BaseDialect
{
    protected final ConnectionConfig config;
    protected Connection3 connection;
    /**
     * Set by a field initializer, so createSettings runs before a subclass constructor body and
     * any override sees its own fields unset.
     */
    protected Settings settings = createSettings();
    /**
     * A calendar in the JVM's default zone and locale.
     */
    protected Calendar timestampCalendar = Calendar.getInstance();
    /**
     * Null until ensureConnected reads the identifier quote; it is then kept and never read again.
     */
    private QuoteSettings quoteSettings;
    /**
     * When set, initialize takes the connection from here instead of calling createConnection.
     */
    private CDataDataAccess dataAccess;

    /** The session flags: strict values, and trimmed text. */
    public static class Settings
    {
        public boolean strictMode;
        public boolean trimValues;
    }

    /** Takes a statement's rows and reads up to the given number of them (0 for none). */
    protected static class ResultHandler
    {
        /**
         * With 0 or a negative value, consume reads no rows but still closes them.
         */
        private final int maxRows;

        public ResultHandler(int maxRows)
        {
            this.maxRows = maxRows;
        }

        /**
         * Returns how many rows were stepped over and closes the rows even when the limit stops
         * the loop early.
         */
        int consume(ColumnRequest rows) throws Exception
        {
            int count = 0;
            while (count < maxRows && rows.next())
                count++;
            rows.close();
            return count;
        }
    }

    public BaseDialect(ConnectionConfig config)
    {
        this.config = config;
    }

    /**
     * Runs during field initialization, before a subclass's own fields are assigned, so an
     * override must not read them.
     */
    protected Settings createSettings()
    {
        return new Settings();
    }

    public String productName()
    {
        return getName();
    }

    public String getName()
    {
        // The runtime class's name, so each subclass reports itself; productName and every log
        // prefix come from here.
        return getClass().getSimpleName();
    }

    /** Run when the dialect connects; the connection is made here when none is set. */
    protected void configureConnection(boolean isOpen) throws Exception
    {
        initialize(isOpen);
    }

    protected void initialize(boolean isOpen) throws Exception
    {
        if (connection == null)
            // loading the CacheDriver class registers it with DriverManager for the URL
            Connection3.forDriver(config.getProperty("CacheDriver"));
        // The data access, when set, takes precedence; createConnection turns any failure into a
        // DatabaseException.
        if (connection == null)
            connection = dataAccess != null ? dataAccess.getConnection() : createConnection();
    }

    protected void setDataAccess(CDataDataAccess dataAccess)
    {
        this.dataAccess = dataAccess;
    }

    /** Opens the cache connection on first use. */
    public void ensureConnected() throws Exception
    {
        // Returns at once when the connection is already open, so callers can call this before
        // every operation.
        if (connection != null && connection.isOpen())
            return;
        configureConnection(true);
        // A supplied or newly created connection may arrive unopened; it is then opened with the
        // URL from getConnectionUrl.
        if (!connection.isOpen())
            connection.open(getConnectionUrl());
        if (quoteSettings == null)
        {
            // JDBC reports a single space when identifiers cannot be quoted, so the trim leaves it
            // empty and names are used bare; with a double quote the pattern is "%s" wrapped in
            // quotes, so Orders becomes "Orders".
            String q = connection.getMetaData().getIdentifierQuoteString().trim();
            quoteSettings = new QuoteSettings(q.isEmpty() ? "%s" : q + "%s" + q, "?", false, false, false, false, false);
        }
    }

    public void close() throws Exception
    {
        // Closes only when the connection's ownsConnection flag is set; otherwise the connection
        // is left open.
        if (connection != null && connection.ownsConnection)
            connection.close();
    }

    /** CacheConnection when it is a JDBC URL, else the URL the dialect builds from its Key=Value options. */
    protected String getConnectionUrl() throws Exception
    {
        String cacheConnection = config.getProperty("CacheConnection");
        // For example, a value beginning with "jdbc:" is used unchanged, while
        // "Server=x;Database=y" is parsed into options and handed to buildConnectionUrl, which by
        // default refuses it.
        return cacheConnection.startsWith("jdbc:") ? cacheConnection : buildConnectionUrl(getConnectionOptions());
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, String> getConnectionOptions()
    {
        // Copied into a fresh HashMap, so a subclass can add or remove options without touching
        // the parsed result.
        return new HashMap<String, String>(CatalogUtil.parseConnectionString(config.getProperty("CacheConnection")));
    }

    protected Connection3 createConnection()
    {
        try
        {
            return createConnection(getConnectionUrl(), productName(), getConnectionOptions());
        }
        catch (Exception ex)
        {
            // Any failure, including the default refusal of non-JDBC strings, reaches the caller
            // as a DatabaseException tagged with the product name.
            throw new DatabaseException(productName(), StringUtil.errorMessage(ex), ex);
        }
    }

    protected Connection3 createConnection(String url, String sessionId, HashMap<String, String> options) throws Exception
    {
        // The default ignores the URL, session id and options; the URL is applied later, when
        // ensureConnected opens the connection.
        return Connection3.forDriver(config.getProperty("CacheDriver"));
    }

    protected String buildConnectionUrl(HashMap<String, String> options) throws Exception
    {
        return buildConnectionString(options);
    }

    protected String buildConnectionString(HashMap<String, String> options) throws Exception
    {
        // A dialect that accepts Key=Value options must override this or buildConnectionUrl.
        throw new DatabaseException(productName(), "The CacheConnection must be a JDBC URL.");
    }

    public boolean getAutoCommit() throws Exception
    {
        ensureConnected();
        return connection.getConnection().getAutoCommit();
    }

    /** The quoting the cache database reports; double quotes until it can be reached. */
    public QuoteSettings getQuoteSettings()
    {
        if (quoteSettings == null)
            try
            {
                // A failed connect is only logged, and quoteSettings stays null, so the next call
                // tries to connect again.
                ensureConnected();
            }
            catch (Exception ex)
            {
                log(2, "Unable to read the identifier quote: {0}", new Object[] { StringUtil.errorMessage(ex) });
            }
        // The fallback quotes with double quotes and uses ? as the parameter marker.
        return quoteSettings != null ? quoteSettings : new QuoteSettings("\"%s\"", "?", false, false, false, false, false);
    }

    /** The columns the dialect shows; it hides none. */
    public ReservedWords2 getReservedWords()
    {
        return new ReservedWords();
    }

    public String quoteIdentifier(String name)
    {
        return getQuoteSettings().quote(name);
    }

    public String quoteName(String name)
    {
        return quoteIdentifier(name);
    }

    /** The identifier without its quotes. */
    public String normalizeIdentifier(String name)
    {
        return getQuoteSettings().unquote(name);
    }

    /** The quoted parts of the name that are set, joined by dots. */
    public String qualify(TableName table)
    {
        StringBuilder path = new StringBuilder();
        // Empty or null parts are skipped; for example, catalog null, schema dbo and name T with
        // double-quote quoting give "dbo"."T".
        for (String part : new String[] { table.getCatalog(), table.getSchema(), table.getName() })
            if (!StringUtil.isEmpty(part))
                path.append(path.length() > 0 ? "." : "").append(quoteIdentifier(part));
        return path.toString();
    }

    public String getTablePath(TableName table)
    {
        return qualify(table);
    }

    /** Runs the statement; rows go to the handler when there is one, else they are returned. */
    public ColumnRequest execute(StatementExecution execution, ResultHandler handler, int maxRows) throws Exception
    {
        ensureConnected();
        log(2, "Executing: {0}", new Object[] { execution.getStatement().getText() });
        Statement statement = connection.getConnection().createStatement();
        configureStatement(statement, 0);
        // Only a positive limit is applied; 0 leaves the statement's default.
        if (maxRows > 0)
            statement.setMaxRows(maxRows);
        // A statement that yields an update count rather than rows is closed here, and null is
        // returned.
        if (!statement.execute(execution.getStatement().getText()))
        {
            statement.close();
            return null;
        }
        ResultSetWrapper rows = new ResultSetWrapper(statement.getResultSet(), this);
        // Rows are returned only when no handler is given; with a handler they are consumed and
        // closed, and null is returned.
        if (handler == null)
            return rows;
        handler.consume(rows);
        return null;
    }

    public void configureStatement(Statement statement, int flags) throws Exception
    {
    }

    protected Object getResultValue(ResultSet resultSet, int ordinal, int sqlType) throws Exception
    {
        // Hook for dialects whose driver needs a typed getter; the ordinal is JDBC's 1-based
        // index.
        return resultSet.getObject(ordinal);
    }

    protected Object readTimestamp(ResultSet resultSet, int ordinal, Calendar calendar) throws Exception
    {
        // The calendar gives the zone the driver uses to build the timestamp.
        return resultSet.getTimestamp(ordinal, calendar);
    }

    /** The value as the database stores it. */
    public Object convertValue(Object value, int conversionIndex, int rule) throws Exception
    {
        return value;
    }

    protected int mapJdbcType(int jdbcType)
    {
        return jdbcType;
    }

    protected Vector getDataTypes() throws Exception
    {
        return new Vector();
    }

    /** The catalog of the cache connection for a name that gives none. */
    private String catalogOf(String catalog) throws Exception
    {
        // Only null means the connection's current catalog; an empty string is passed through
        // unchanged.
        return catalog != null ? catalog : connection.getConnection().getCatalog();
    }

    /** Tables, and views unless the types name only tables. */
    public TableInfo[] getTables(String catalog, String schema, String table, String[] types) throws Exception
    {
        ensureConnected();
        // Tables are read for any types value; views are added only when types is null or names
        // VIEW.
        List<TableInfo> found = new ArrayList<>(java.util.Arrays.asList(getTables2(catalog, schema, table, true)));
        if (types == null || StringUtil.contains(types, "VIEW"))
            found.addAll(java.util.Arrays.asList(getTables2(catalog, schema, table, false)));
        return found.toArray(new TableInfo[0]);
    }

    protected TableInfo[] getTables2(String catalog, String schema, String table, boolean getTables) throws Exception
    {
        // Tables and views are queried separately, so each row's type comes from the getTables
        // flag rather than the TABLE_TYPE column.
        return readTables(new ResultSetWrapper(connection.getMetaData().getTables(catalogOf(catalog), schema, table,
                new String[] { getTables ? "TABLE" : "VIEW" })), catalog, schema, getTables);
    }

    protected TableInfo[] readTables(ResultSetWrapper rows, String catalog, String schema, boolean tables) throws Exception
    {
        List<TableInfo> found = new ArrayList<>();
        // Catalog and schema come from overridable getters, so a dialect whose driver leaves
        // TABLE_CAT or TABLE_SCHEM empty can supply its own.
        while (rows.next())
            found.add(new TableInfo(getCatalogName(rows), getSchemaName(rows), rows.getString("TABLE_NAME"), tables ? "TABLE" : "VIEW"));
        rows.close();
        return found.toArray(new TableInfo[0]);
    }

    protected String getCatalogName(ResultSetWrapper rows) throws Exception
    {
        return rows.getString("TABLE_CAT");
    }

    protected String getSchemaName(ResultSetWrapper rows) throws Exception
    {
        return rows.getString("TABLE_SCHEM");
    }

    /** The table's columns, its primary key columns marked, without those the dialect hides. */
    public ColumnInfo[] getColumns2(String catalog, String schema, String table, String column) throws Exception
    {
        ensureConnected();
        // Key names are collected, and their result closed, before the column result is opened.
        List<String> keys = getIndexColumnNames(catalog, schema, table);
        return readColumns(new ResultSetWrapper(connection.getMetaData().getColumns(catalogOf(catalog), schema, table, column)), keys, catalog,
                schema, table);
    }

    List<String> getIndexColumnNames(String catalog, String schema, String table) throws Exception
    {
        List<String> keys = new ArrayList<>();
        ResultSet rows = connection.getMetaData().getPrimaryKeys(catalogOf(catalog), schema, table);
        while (rows.next())
            keys.add(rows.getString("COLUMN_NAME"));
        rows.close();
        return keys;
    }

    protected ColumnInfo[] readColumns(ResultSetWrapper rows, List keys, String catalog, String schema, String table) throws Exception
    {
        List<ColumnInfo> columns = new ArrayList<>();
        while (rows.next())
        {
            HashMap<String, String> attributes = new HashMap<>();
            String name = rows.getString("COLUMN_NAME");
            attributes.put("ColumnName", name);
            attributes.put("TableName", table);
            attributes.put("DataTypeName", rows.getString("TYPE_NAME"));
            // getInt turns a null size or scale into 0, which createType later replaces with its
            // defaults.
            attributes.put("ColumnSize", String.valueOf(rows.getInt("COLUMN_SIZE")));
            attributes.put("NumericScale", String.valueOf(rows.getInt("DECIMAL_DIGITS")));
            // Exact-case match against the primary key names.
            attributes.put("IsKey", String.valueOf(keys.contains(name)));
            // Nullable and unknown nullability both count as allowing null; only columnNoNulls
            // gives false.
            attributes.put("AllowDBNull", String.valueOf(rows.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls));
            // mapJdbcType lets a dialect remap the driver's type code before the column is built.
            columns.add(new ColumnInfo(attributes, mapJdbcType(rows.getInt("DATA_TYPE"))));
        }
        rows.close();
        MetadataResult shown = new MetadataResult(columns.toArray(new ColumnInfo[0]));
        // The reserved-word filter decides which columns are returned.
        getReservedWords().filter(shown);
        return shown.filteredColumns;
    }

    public CatalogInfo[] getCatalogs2() throws Exception
    {
        ensureConnected();
        // Only the connection's current catalog is reported.
        return new CatalogInfo[] { new CatalogInfo(connection.getConnection().getCatalog(), null) };
    }

    public SchemaInfo[] getSchemas2(String catalog) throws Exception
    {
        ensureConnected();
        // Always a single schema, named after the catalog given or the current catalog.
        return new SchemaInfo[] { new SchemaInfo(catalogOf(catalog), null, null) };
    }

    /** An empty table shaped like the original: dropped first when asked, then created from it. */
    public TableName createTempTable(TableName original, TableName temp, boolean dropFirst, ColumnCapabilities caps) throws Exception
    {
        // Dropping with ifExists true only logs a failure, so a staging table left from an earlier
        // run, or none at all, does not stop the create.
        if (dropFirst)
            dropTable(temp, true);
        // The WHERE 1=0 clause copies the column layout with no rows.
        run("CREATE TABLE " + qualify(temp) + " AS SELECT * FROM " + qualify(original) + " WHERE 1=0");
        return temp;
    }

    /** Merges the source's rows into the destination: rows matching on the key columns (all columns when none is a key) are replaced. */
    public void updateTableFrom(TableName source, TableName destination, ColumnCapabilities caps) throws Exception
    {
        // The delete step runs before the insert step; both are built over the same destination
        // columns and keys.
        mergeOf(new MergeDeleteOperation(), source, destination, caps).run(this);
        mergeOf(new MergeOperation(MergeAction.MERGE_INSERT), source, destination, caps).run(this);
    }

    /** The merge step over the destination's columns, its key columns the ones TableOps names. */
    private MergeOperation mergeOf(MergeOperation merge, TableName source, TableName destination, ColumnCapabilities caps) throws Exception
    {
        List<String> keys = new ArrayList<>(), names = new ArrayList<>();
        // The columns are read under the unquoted name, since the metadata calls take plain names.
        for (ColumnInfo c : getColumns2(destination.getCatalog(), destination.getSchema(), normalizeIdentifier(destination.getName()), null))
        {
            names.add(quoteIdentifier(c.getName()));
            if (TableOps.isKeyColumn(c, caps))
                keys.add(quoteIdentifier(c.getName()));
        }
        // An empty key list is passed as null, which makes all columns the match columns.
        return merge.on(source, destination, names, keys.isEmpty() ? null : keys, caps);
    }

    /**
     * Copies the rows into the table: the table is created from the columns when it is missing,
     * the rows go to a staging table shaped like it and are merged from there.
     */
    public ColumnDefinition openCursor(ColumnRequest rows, TableName table, ColumnCapabilities caps) throws Exception
    {
        ensureConnected();
        ColumnInfo[] all = rows.getColumns();
        MetadataResult shown = new MetadataResult(all);
        getReservedWords().filter(shown);
        ColumnInfo[] columns = shown.filteredColumns;
        // The existence check asks for tables only, under the unquoted name; a missing table is
        // created from the columns left after filtering.
        if (getTables(table.getCatalog(), table.getSchema(), normalizeIdentifier(table.getName()), new String[] { "TABLE" }).length == 0)
            createTable(table, columns);
        // The staging name is the unquoted table name plus _staging in the same catalog and
        // schema, for example Orders_staging, and any old copy is dropped first.
        TableName staging = createTempTable(table, TableName.builder(table.getCatalog(), table.getSchema(),
                normalizeIdentifier(table.getName()) + "_staging").build(), true, caps);
        UpsertWriter upsert = new UpsertWriter();
        upsert.dialect = this;
        upsert.writeMode = true;
        upsert.state = new Diagnostics(table);
        upsert.statement = mergeOf(new MergeOperation(MergeAction.MERGE_UPDATE), staging, table, caps);
        try
        {
            // All rows are read from the source, but only the filtered columns are inserted.
            insertRows(staging, rows, all, columns);
        }
        catch (Exception ex)
        {
            // An insert failure is recorded instead of thrown, so the merge and the staging drop
            // still run; the merge then uses whatever rows reached staging.
            upsert.state.setError(ex);
        }
        upsert.prepare();
        upsert.execute();
        dropTable(staging, false);
        // The recorded error is rethrown only after the staging table is dropped.
        if (upsert.state.hasError())
            throw upsert.state.getError();
        return new ColumnDefinition(table, upsert.count);
    }

    private void createTable(TableName table, ColumnInfo[] columns) throws Exception
    {
        // The default list is empty, so createType falls back to the standard names unless a
        // dialect supplies types.
        Vector types = getDataTypes();
        List<String> defs = new ArrayList<>();
        for (ColumnInfo c : columns)
            defs.add(quoteIdentifier(c.getName()) + " " + createType(types, c));
        run("CREATE TABLE " + qualify(table) + " (" + String.join(", ", defs) + ")");
    }

    /** The first creatable type of the column's code in the list, else the standard SQL name. */
    private String createType(Vector types, ColumnInfo column)
    {
        // Sizes of 0 or less fall back to 255 characters and 38 digits; for example, a DECIMAL
        // with precision 0 and scale 2 and no listed type becomes DECIMAL(38,2).
        int length = column.getDisplaySize() > 0 ? column.getDisplaySize() : 255;
        int precision = column.getPrecision() > 0 ? column.getPrecision() : 38;
        for (Object o : types)
        {
            DataTypeInfo t = (DataTypeInfo) o;
            // A listed type whose create parameters mention scale gets the precision; any other
            // gets the length.
            if (t.getType() == column.getSqlType() && t.creatable)
                return t.getCreateType(t.createParams != null && t.createParams.contains("scale") ? precision : length, column.getScale());
        }
        switch (column.getSqlType())
        {
            case Types.VARCHAR: case Types.CHAR: case Types.LONGVARCHAR: return "VARCHAR(" + length + ")";
            case Types.DECIMAL: case Types.NUMERIC: return "DECIMAL(" + precision + "," + column.getScale() + ")";
            case Types.BIT: return "BOOLEAN";
            case Types.OTHER: case Types.JAVA_OBJECT: return "VARCHAR(" + length + ")";
            // For example, Types.INTEGER gives INTEGER; a code JDBCType does not know makes
            // valueOf throw IllegalArgumentException.
            default: return java.sql.JDBCType.valueOf(column.getSqlType()).getName();
        }
    }

    private int insertRows(TableName table, ColumnRequest rows, ColumnInfo[] all, ColumnInfo[] columns) throws Exception
    {
        List<String> names = new ArrayList<>(), marks = new ArrayList<>();
        int[] positions = new int[columns.length];
        for (int i = 0; i < columns.length; i++)
        {
            names.add(quoteIdentifier(columns[i].getName()));
            marks.add(getQuoteSettings().getParameterMarker());
            // Maps each kept column to its index in the full list, so values are read from the
            // source row at the right place after filtering.
            positions[i] = java.util.Arrays.asList(all).indexOf(columns[i]);
        }
        int count = 0;
        try (PreparedStatement insert = connection.getConnection().prepareStatement(
                "INSERT INTO " + qualify(table) + " (" + String.join(",", names) + ") VALUES (" + String.join(",", marks) + ")"))
        {
            while (rows.next())
            {
                for (int i = 0; i < columns.length; i++)
                    insert.setObject(i + 1, convertValue(rows.getObject(positions[i]), i, 0));
                // Each row is sent as its own insert rather than as a batch.
                insert.executeUpdate();
                count++;
            }
        }
        rows.close();
        return count;
    }

    private void dropTable(TableName table, boolean ifExists) throws Exception
    {
        try
        {
            run("DROP TABLE " + qualify(table));
        }
        catch (Exception ex)
        {
            // With ifExists false the failure propagates; with true it is only logged.
            if (!ifExists)
                throw ex;
            log(2, "Unable to drop the table[{0}], error: {1}", new Object[] { qualify(table), StringUtil.errorMessage(ex) });
        }
    }

    private void run(String sql) throws Exception
    {
        // The update count is discarded.
        update(sql);
    }

    /** Runs a statement that gives no rows; the number of rows it changed. */
    int update(String sql) throws Exception
    {
        ensureConnected();
        log(2, "Executing: {0}", new Object[] { sql });
        try (Statement statement = connection.getConnection().createStatement())
        {
            configureStatement(statement, 0);
            return statement.executeUpdate(sql);
        }
    }

    /** The number of rows in the table. */
    int count(TableName table) throws Exception
    {
        // A null handler makes execute return the rows, and maxRows 0 leaves them unlimited.
        ColumnRequest rows = execute(new StatementExecution(new SqlStatement("SELECT COUNT(*) FROM " + qualify(table), null, QueryType.SELECT), 0), null, 0);
        // Expects exactly one row; its first column, at ordinal 0, holds the count.
        rows.next();
        int n = ((Number) rows.getObject(0)).intValue();
        rows.close();
        return n;
    }

    /** The value the database gave the key of the last row inserted. */
    public Object getLastInsertId(String keyField, TableName table) throws Exception
    {
        ColumnRequest rows = execute(new StatementExecution(new SqlStatement(getLastInsertIdQuery(keyField, table.getName(), table.getCatalog(),
                table.getSchema()), null, QueryType.SELECT), 1), null, 0);
        // Null when the query returns no row.
        Object id = rows.next() ? rows.getObject(0) : null;
        rows.close();
        return id;
    }

    protected String getLastInsertIdQuery(String keyField, String table, String catalog, String schema) throws Exception
    {
        // Dialects that can report generated keys override this with their query.
        throw new DatabaseException(productName(), "The last insert id is not supported.");
    }

    protected SessionBase getDriverContext()
    {
        return new DriverSession(config);
    }

    public String getLogSource()
    {
        return productName();
    }

    public String getLogModules()
    {
        return config.getProperty("LogModules");
    }

    public void log(int level, String pattern, Object[] args)
    {
        // The pattern is formatted here with its arguments, and the message is prefixed with the
        // product name in brackets and logged under the METADATA category.
        config.getLogger().log(level, LogCategory.METADATA, "[" + productName() + "] " + StringUtil.format(pattern, args));
    }

    public void log(String message, int level)
    {
        // Same as the three-argument form, with the arguments swapped and no pattern arguments.
        log(level, message, new Object[0]);
    }

    public void logEvent(int level, LogCategory category, String pattern, Object[] args)
    {
        // Unlike log, the pattern and arguments go to the logger unformatted, under the category
        // given.
        config.getLogger().log(level, category, "[" + productName() + "] " + pattern, args);
    }
}
