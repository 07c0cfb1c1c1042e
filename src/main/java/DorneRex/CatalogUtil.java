package DorneRex;

import java.util.Hashtable;

/**
 * Static helpers of the catalog layer.
 */
public class CatalogUtil
{
    /**
     * Reads a connection string of the form Key=Value;Key2='a;b'. A value in single or double
     * quotes may hold ';' and '=', and a doubled quote inside it stands for one. Keys are kept as
     * written; keys and unquoted values are trimmed, and a part without '=' is skipped.
     * @param str the connection string; null gives an empty table
     * @return the values by key
     */
    /** The Key=Value pairs of the text, by key. */
    public static Hashtable toProperties(String str)
    {
        return parseConnectionString(str);
    }

    public static Hashtable parseConnectionString(String str)
    {
        Hashtable<String, String> result = new Hashtable<>();
        int i = 0;
        // Null text gives an empty table.
        int n = str == null ? 0 : str.length();
        while (i < n)
        {
            int eq = str.indexOf('=', i);
            int semi = str.indexOf(';', i);
            // A ';' before the next '=' marks a part with no value, which is skipped.
            if (eq < 0 || (semi >= 0 && semi < eq))
            {
                // A part without '=' holds no value.
                i = semi < 0 ? n : semi + 1;
                continue;
            }
            String key = str.substring(i, eq).trim();
            i = eq + 1;
            // Only spaces are skipped here, not tabs.
            while (i < n && str.charAt(i) == ' ')
            {
                i++;
            }
            StringBuilder value = new StringBuilder();
            // Example: "Name = bob ; Note='it''s;x'; junk; =v" gives Name=bob and Note=it's;x;
            // junk and the empty key are dropped.
            if (i < n && (str.charAt(i) == '\'' || str.charAt(i) == '"'))
            {
                char quote = str.charAt(i++);
                while (i < n)
                {
                    char c = str.charAt(i++);
                    if (c != quote)
                    {
                        value.append(c);
                    }
                    else if (i < n && str.charAt(i) == quote)
                    {
                        // A doubled quote stands for one quote and does not end the value.
                        value.append(quote);
                        i++;
                    }
                    else
                    {
                        break;
                    }
                }
                // Text after the closing quote up to ';' is dropped; an unclosed quote takes the
                // rest.
                int end = str.indexOf(';', i);
                i = end < 0 ? n : end + 1;
            }
            else
            {
                int end = str.indexOf(';', i);
                value.append(str.substring(i, end < 0 ? n : end).trim());
                i = end < 0 ? n : end + 1;
            }
            // An empty key is skipped; a repeated key keeps the last value.
            if (key.length() > 0)
            {
                result.put(key, value.toString());
            }
        }
        return result;
    }

    /** The context the driver keeps for the operation's connection. */
    public static ConnectionContext getContext(Connection2 connection)
    {
        return ConnectionHelper.getContext(connection);
    }

    /**
     * The values the driver keeps for the operation's connection, between the calls of an
     * operation and across operations.
     */
    public static ObjectCache getStore(Connection2 connection)
    {
        // The "connection" attribute must be a DriverConnection, or the cast throws.
        return ((DriverConnection) connection.getAttribute("connection")).getCache();
    }

    /** The same as getStore. */
    public static ObjectCache getStateStore(Connection2 connection)
    {
        return getStore(connection);
    }

    /** The same as getStore. */
    public static ObjectCache getCache(Connection2 connection)
    {
        return getStore(connection);
    }

    /** The same as getStore. */
    public static ResultCache getResultCache(Connection2 connection)
    {
        return getStore(connection);
    }

    /** The stored value; null when none is stored. */
    public static Object get(StateStore store, String key)
    {
        return store.get(key);
    }

    /** Stores the value; null removes it. */
    public static void put(StateStore store, String key, Object value)
    {
        store.put(key, value);
    }

    /** The same as get. */
    public static Object getValue(StateStore store, String key)
    {
        return get(store, key);
    }

    /** The same as put. */
    public static void putValue(StateStore store, String key, Object value)
    {
        put(store, key, value);
    }

    /** The same as get. */
    public static Object getCached(StateStore store, String key)
    {
        return get(store, key);
    }

    /** The same as put. */
    public static void putCached(StateStore store, String key, Object value)
    {
        put(store, key, value);
    }

    /** The connection object whose HTTP client settings (proxy, certificate, timeout) apply. */
    public static Object getClientOptions(Connection2 connection)
    {
        return connection.getAttribute("connection");
    }

    /** The log of the operation's connection. */
    public static DriverLogger getLogger(Connection2 connection)
    {
        return ((DriverConnection) connection.getAttribute("connection")).getLogger();
    }

    /**
     * Renames the record's keys: each column of the table whose attribute is set has its value
     * moved from the column name to the attribute's value.
     */
    public static void transform(ConnectionProperties content, MetadataRepository table, String attribute) throws DatabaseException
    {
        for (ColumnInfo column : table.getColumns())
        {
            String target = column.getAttribute(attribute);
            String value = content.getProperty(column.getColumnName());
            // Only moved when the target is non-empty and the column has a value.
            if (!StringUtil.isNullOrEmpty(target) && value != null)
            {
                // Removed before set, so a target equal to the column name keeps its value.
                content.removeProperty(column.getColumnName());
                content.setProperty(target, value);
            }
        }
    }

    /** SELECT * over the metadata table. */
    public static AbstractTableItem toSelect(MetadataTableItem item)
    {
        ObjectList<SelectItem> columns = new ObjectList<>();
        columns.add(new StarItem(null));
        return new ParserContext(columns, null, null, null, null, false, item.getTable(), null, true, null, null, false, null);
    }

    /** The rows the metadata script (sys_tables.rsd, ...) gives for the inputs. */
    static java.util.Vector<ConnectionProperties> listMetadata(ConnectionConfig config, String script, java.util.Hashtable<String, String> inputs) throws DatabaseException
    {
        // The script's result must be a ScriptConnection, or the cast throws.
        return ((ScriptConnection) new ScriptRunner(config).execute(
                new ResultRequest(null, null, null, -1, script, 0, RequestType.CALL_METADATA, inputs), null)).rows;
    }

    /** The catalog's row of sys_catalogs; null when there is no such catalog. */
    public static Object findCatalog(Connection2 connection, String catalog) throws DatabaseException
    {
        // Names match regardless of case, and the first match wins.
        for (ConnectionProperties row : listMetadata((ConnectionConfig) connection.getAttribute("connection"), "sys_catalogs.rsd", new java.util.Hashtable<>()))
            if (StringUtil.equalsIgnoreCase(row.getProperty("CatalogName"), catalog))
                return row;
        return null;
    }

    /**
     * The table's row of sys_tables (with TableType and other:SourceTableType); views only with
     * includeViews. A table that is not found gives an empty record, or an error when required.
     */
    public static ConnectionProperties getTableMetadata(ConnectionWrapper connection, String catalog, String schema, String table, boolean includeViews, boolean required) throws DatabaseException
    {
        java.util.Hashtable<String, String> inputs = new java.util.Hashtable<>();
        // Null parts are left out, since a Hashtable takes no null value.
        if (catalog != null)
            inputs.put("CatalogName", catalog);
        if (schema != null)
            inputs.put("SchemaName", schema);
        // The first matching row wins; TableType VIEW is compared regardless of case.
        for (ConnectionProperties row : listMetadata((ConnectionConfig) connection, "sys_tables.rsd", inputs))
            if (StringUtil.equalsIgnoreCase(row.getProperty("TableName"), table)
                    && (includeViews || !"VIEW".equalsIgnoreCase(row.getProperty("TableType"))))
                return row;
        if (required)
            throw new DatabaseException("The table " + table + " was not found.");
        // An empty record, never null, when the table is not required.
        return PropertiesFactory.create();
    }

    /** The table's columns, as sys_tablecolumns lists them. */
    public static MetadataRepository getTable(ConnectionBase connection, String table) throws DatabaseException
    {
        return getTable(connection, null, table);
    }

    /** The columns of the table of the schema (null: the connection's). */
    public static MetadataRepository getTable(ConnectionBase connection, String schema, String table) throws DatabaseException
    {
        // The connection must be a ConnectionConfig, or the cast throws.
        ConnectionConfig config = (ConnectionConfig) connection;
        MetadataRepository repository = new MetadataRepository();
        // A null schema is passed on to the script unchanged.
        for (ColumnInfo column : new ColumnMetadataBuilder(config, null).buildColumns(table, new ScriptRunner(config).list("sys_tablecolumns.rsd", null, schema, table), false))
            repository.addColumn(column);
        return repository;
    }
}
