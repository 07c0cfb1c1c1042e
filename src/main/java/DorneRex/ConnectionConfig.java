package DorneRex;

import java.util.Hashtable;
import java.util.Map;

/**
 * One connection: its settings, read case-insensitively, and what the driver keeps for it. The
 * code reaches this one object under the names ConnectionSettings, ConnectionWrapper,
 * DriverConnection and ConnectionBase.
 */
public class ConnectionConfig extends ConnectionSettings implements ConnectionWrapper, DriverConnection, ConnectionBase
{
    /** Values by lower-cased name. */
    private final Hashtable<String, String> values = new Hashtable<>();

    /**
     * @param settings the connection's settings by name, in any case, such as
     *        CatalogUtil.parseConnectionString gives them
     */
    public ConnectionConfig(Map<String, String> settings)
    {
        for (Map.Entry<String, String> e : settings.entrySet())
        {
            // Keys are lower-cased once here so that every getter matches any spelling; two keys
            // that differ only in case keep the later value.
            values.put(e.getKey().toLowerCase(), e.getValue());
        }
    }

    @Override
    public String getProperty(String name)
    {
        // A missing setting reads as "" and never as null, so callers test for empty.
        return values.getOrDefault(name.toLowerCase(), "");
    }

    @Override
    public String getValue(String name)
    {
        return getProperty(name);
    }

    @Override
    public void setValue(String name, String value)
    {
        // Null is stored as "", because a Hashtable rejects null values.
        values.put(name.toLowerCase(), value == null ? "" : value);
    }

    /** True for "true" in any case, false for "false"; otherwise the default. */
    @Override
    public boolean getBoolean(String name, boolean defaultValue)
    {
        String value = getProperty(name);
        // "TRUE" gives true and "False" gives false; "", "yes" or "1" give the default.
        return value.equalsIgnoreCase("true") || (!value.equalsIgnoreCase("false") && defaultValue);
    }

    @Override
    public int getPropertyOrDefault(String name, int defaultValue)
    {
        return StringUtil.toInt(getProperty(name), defaultValue);
    }

    @Override
    public int getInt(String name, int defaultValue)
    {
        return getPropertyOrDefault(name, defaultValue);
    }

    @Override
    public int getIntProperty(String name, int defaultValue)
    {
        return getPropertyOrDefault(name, defaultValue);
    }

    private ConnectionContext context;

    /** What the driver keeps for this connection while it is open; made on first use. */
    public synchronized ConnectionContext getContext()
    {
        // Synchronized so that threads asking at once get one shared context, not two.
        if (context == null)
            context = new ConnectionContext(this);
        return context;
    }

    /** The SQL dialect the driver registered. */
    @Override
    public AthenaDialect getDialect()
    {
        return DialectRegistry.get("Athena");
    }

    /** The current catalog: the DataSource setting. */
    @Override
    public String getCatalog()
    {
        return getProperty("DataSource");
    }

    /** True when statements go to Athena as written (QueryPassthrough). */
    @Override
    public boolean isNativeMode()
    {
        return getBoolean("QueryPassthrough", false);
    }

    private DriverLogger logger;

    /** The values the driver keeps for this connection: its context. */
    @Override
    public ObjectCache getCache()
    {
        // The cache is the context itself, so a value stored through either one is seen through
        // both.
        return getContext();
    }

    /** The options of a cache run: caching on with AutoCache, unless Offline only reads the cache. */
    public ColumnCapabilities getCacheOptions()
    {
        ColumnCapabilities options = new ColumnCapabilities();
        // Offline wins: with AutoCache and Offline both on, caching is off. Both default to false.
        options.cacheEnabled = getBoolean("AutoCache", false) && !getBoolean("Offline", false);
        return options;
    }

    /** The log of this connection: its Logfile, up to its Verbosity (default 1). */
    @Override
    public synchronized DriverLogger getLogger()
    {
        // Made once; a later change to Logfile or Verbosity does not reach this logger.
        if (logger == null)
            logger = new DriverLogger(getProperty("Logfile"), getIntProperty("Verbosity", 1));
        return logger;
    }

    /** Checks each setting against the validation rules the driver registered for it. */
    public void validate() throws DatabaseException
    {
        java.util.Map rules = (java.util.Map) AthenaConnectorRegistry.capabilities.get(CapabilityKey.ConnectionPropertyToValidationRulesMap);
        // Without registered rules nothing is checked.
        if (rules == null)
            return;
        for (Object name : rules.keySet())
            for (ValidationRule rule : (ValidationRule[]) rules.get(name))
                rule.check((String) name, getProperty((String) name));
    }

    /** The catalog's schemas, as sys_schemas lists them. */
    @Override
    public SchemaInfo[] getSchemas(String catalog) throws DatabaseException
    {
        java.util.Vector<ConnectionProperties> rows = new ScriptRunner(this).list("sys_schemas.rsd", catalog, null, null);
        SchemaInfo[] schemas = new SchemaInfo[rows.size()];
        // The array keeps the order of the rows the script gives.
        for (int i = 0; i < schemas.length; i++)
            schemas[i] = new SchemaInfo(rows.get(i).getProperty("CatalogName"), rows.get(i).getProperty("SchemaName"), rows.get(i).getProperty("Description"));
        return schemas;
    }

    /** The tables of the catalog and schema (all when null), as sys_tables lists them. */
    @Override
    public CatalogObjectList getTables(String catalog, String schema, String table, boolean includeViews) throws DatabaseException
    {
        CatalogObjectList tables = new CatalogObjectList();
        for (ConnectionProperties row : new ScriptRunner(this).list("sys_tables.rsd", catalog, schema, table))
            if (includeViews || !"VIEW".equalsIgnoreCase(row.getProperty("TableType")))
                tables.add(new CatalogObject(row.getProperty("BaseCatalogName"), row.getProperty("BaseSchemaName"), row.getProperty("TableName")));
        return tables;
    }
}
