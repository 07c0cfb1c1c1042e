package DorneRex;

/**
 * The cache hook of the handler chain: when CacheDriver and CacheConnection are set, the dialect
 * their driver class names is chosen on connect; a SELECT with AutoCache or Offline, or a CACHE
 * statement, goes to a CachingTask, and with Offline the catalog calls are answered from the cache
 * database.
 */
public class CacheQueryHandler extends AbstractQueryHandler
{
    final BaseDialect dialect;
    private final boolean offline;
    /** When each cache table was last copied, by lower-cased name; CacheExecutor records a copy that succeeded. */
    final java.util.Map<String, Long> copied = new java.util.HashMap<>();

    public CacheQueryHandler(ConnectionConfig config, QueryHandler delegate)
    {
        super(config, delegate);
        this.dialect = createDialect(config);
        // Offline is false whenever no cache dialect exists.
        this.offline = dialect != null && config.getBoolean("Offline", false);
    }

    /** The dialect whose static check takes the CacheDriver class name; null without cache settings. */
    static BaseDialect createDialect(ConnectionConfig config)
    {
        String driver = config.getProperty("CacheDriver");
        // Both settings are needed; either empty means no cache.
        if (StringUtil.isEmpty(driver) || StringUtil.isEmpty(config.getProperty("CacheConnection")))
            return null;
        // The first check that accepts the driver wins.
        if (AccessJdbcDialect.isSupportedDriver(driver))
            return new AccessJdbcDialect(config);
        if (GoogleBigQueryDialect.isBigQueryDriver(driver))
            return new GoogleBigQueryDialect(config);
        if (MariaDBDataAccess.isMariaDbDriver(driver))
            return new MariaDBDataAccess(config);
        if (CdsDriver.isCdsDriver(driver))
            return new CdsDriver(config);
        // An unknown driver fails the handler's construction.
        throw new DatabaseException("The cache driver " + driver + " is not supported.");
    }

    @Override
    public void init() throws Exception
    {
        // Offline connects only the cache database; the delegate chain is not initialised.
        if (offline)
            dialect.ensureConnected();
        else
            super.init();
    }

    @Override
    public ColumnRequest execute(RequestContext context, ParameterList parameters, int maxItems) throws Exception
    {
        SqlStatement statement = context.getExecution().getStatement();
        // CACHE <select>: the SELECT is cached as with AutoCache, and its text is the SELECT's
        boolean cache = isCacheStatement(statement);
        // Strips the five letters of CACHE; the check for it is case-sensitive.
        if (cache)
            statement.commandText = statement.getText().substring("CACHE".length()).trim();
        // Anything but a table SELECT, or one without Offline, CACHE or AutoCache, passes straight
        // down the chain.
        if (dialect == null || statement.getType() != QueryType.SELECT || statement.getTableItem().getTable() == null || !offline && !cache && !config.getBoolean("AutoCache", false))
            return super.execute(context, parameters, maxItems);
        CachingTask task = new CachingTask();
        task.context = this;
        task.config = config;
        task.query = context;
        // Offline leaves cacheEnabled false, so copies gives false and nothing is copied.
        task.cacheEnabled = !offline;
        task.prepare();
        return task.createExecutor();
    }

    static boolean isCacheStatement(SqlStatement statement)
    {
        return statement.getTableItem() != null && statement.getTableItem().getNames().contains("CACHE");
    }

    /** True when the statement's rows are to be copied: with AutoCache, or a CACHE statement, unless Offline. */
    boolean copies(SqlStatement statement, ColumnCapabilities options)
    {
        return options.cacheEnabled || !offline && isCacheStatement(statement);
    }

    /**
     * True when the cache table was not copied within CacheTolerance seconds, and so is copied
     * now; within the tolerance its rows are fresh enough to answer from.
     */
    boolean isStale(String table)
    {
        Long last = copied.get(table.toLowerCase());
        // Example: CacheTolerance 600 gives 600000 ms; the long multiply avoids int overflow.
        return last == null || System.currentTimeMillis() - last >= config.getIntProperty("CacheTolerance", 600) * 1000L;
    }

    @Override
    public CatalogInfo[] getTables() throws Exception
    {
        if (!offline)
            return super.getTables();
        java.util.List<CatalogInfo> tables = new java.util.ArrayList<>();
        // "%" lists every table of the cache database.
        for (TableInfo t : dialect.getTables(null, null, "%", null))
        {
            ConnectionPropertyMap row = new ConnectionPropertyMap();
            row.setProperty("BaseCatalogName", t.getCatalog());
            row.setProperty("BaseSchemaName", t.getSchema());
            row.setProperty("TableName", t.getName());
            row.setProperty("TableType", t.getType());
            tables.add(new CatalogInfo(row));
        }
        return tables.toArray(new CatalogInfo[0]);
    }

    @Override
    public ColumnInfo[] getSchemas(String catalog, String schema, String table, String column) throws Exception
    {
        return offline ? dialect.getColumns2(catalog, schema, table, column) : super.getSchemas(catalog, schema, table, column);
    }

    @Override
    public void close() throws Exception
    {
        // The dialect closes first; the delegate closes only when not offline, matching init.
        if (dialect != null)
            dialect.close();
        if (!offline)
            super.close();
    }
}
