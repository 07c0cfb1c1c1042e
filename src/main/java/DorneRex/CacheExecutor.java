package DorneRex;

/**
 * Runs a SELECT with the cache database: unless the options say the cache is only read, or the
 * table was copied within CacheTolerance seconds, the query runs through the rest of the handler
 * chain and its rows, NaN and pseudo columns filtered,
 * are copied into the cache table named after the query's table; the answer is the query run on
 * that table in the cache database.
 */
class CacheExecutor
{
    private final CacheQueryHandler handler;

    CacheExecutor(CacheQueryHandler handler)
    {
        this.handler = handler;
    }

    public ColumnRequest execute(RequestContext query, ColumnCapabilities options) throws Exception
    {
        SqlStatement statement = query.getExecution().getStatement();
        // Only the bare name is kept, matching the cache table's name.
        TableName table = TableName.builder(null, null, statement.getTableItem().getTable().getName()).build();
        // A fresh copy is skipped, and the cache table answers as it stands.
        if (handler.copies(statement, options) && handler.isStale(table.getName()))
        {
            // The delegate gets an empty parameter list and maxItems -1.
            ColumnRequest rows = typed(handler.delegate.execute(query, new ParameterList(), -1));
            rows = new FilteredColumnResultSet(new NaNFilteringResult(rows), new MetadataRepository(rows.getColumns()),
                    pseudoColumns(table.getName()), handler.config.getLogger());
            handler.dialect.openCursor(rows, table, options);
            // Recorded only after openCursor returns, so a failed copy stays stale and is retried
            // next time.
            handler.copied.put(table.getName().toLowerCase(), System.currentTimeMillis());
        }
        // The SELECT is answered from the cache table, which has no catalog or schema, in the cache database's quoting
        AbstractTableItem select = (AbstractTableItem) statement.getTableItem().clone();
        TableName from = select.getTable();
        // Alias and joins are kept; only catalog and schema are dropped.
        select.setTable(TableName.builder(null, null, from.getName()).withAlias(from.getAlias()).withJoins(from.getJoins()).build());
        // The generator renders the SQL, but identifiers take the cache dialect's quoting.
        String sql = new SqlGenerator(new AthenaDialect()
        {
            @Override
            public String quote(String identifier)
            {
                return handler.dialect.quoteIdentifier(identifier);
            }
        }).renderItem(select);
        return handler.dialect.execute(new StatementExecution(new SqlStatement(sql, null, QueryType.SELECT), 0), null, 0);
    }

    /** The columns PseudoColumns (Table=Column;...) shows for the table. */
    private String[] pseudoColumns(String table)
    {
        java.util.List<String> names = new java.util.ArrayList<>();
        // Example: "Orders=Region;Items=Sku;orders=Year" for table Orders gives Region and Year;
        // parts without '=' are skipped.
        for (String pair : handler.config.getProperty("PseudoColumns").split(";"))
            if (pair.contains("=") && StringUtil.equalsIgnoreCase(pair.substring(0, pair.indexOf('=')).trim(), table))
                names.add(pair.substring(pair.indexOf('=') + 1).trim());
        return names.toArray(new String[0]);
    }

    /** The rows with each text value read as the Java type of its column. */
    private static ColumnRequest typed(ColumnRequest rows)
    {
        return new ColumnRequest()
        {
            @Override
            public boolean next() throws Exception
            {
                return rows.next();
            }

            @Override
            public Object getValue(int column, int sqlType) throws Exception
            {
                // The sqlType argument is ignored; the column's own type decides.
                return JdbcResultSet.typed(rows.getObject(column), getColumns()[column].getSqlType());
            }

            @Override
            public ColumnInfo[] getColumns() throws Exception
            {
                return rows.getColumns();
            }

            @Override
            public void close() throws Exception
            {
                rows.close();
            }
        };
    }
}
