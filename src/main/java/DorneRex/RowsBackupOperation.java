package DorneRex;

/** The rows-backup manager: keeps a copy of a cache table's rows while a write replaces them. */
class RowsBackupOperation extends BackupTableOperation
{
    /**
     * The false passed on says DDL is committed as it runs, per the comment below.
     */
    RowsBackupOperation(JdbcDialectBase connection, DriverLogger logger)
    {
        // the cache databases commit DDL as it runs
        super(connection, false, logger);
    }

    @Override
    public void prepare(TableName targetTable) throws Exception
    {
        // Only the backup reference is set here; perform copies the rows into it.
        backupTable = createBackupTableRef(targetTable);
    }

    /** Copies the table's rows into the backup table, when the table exists. */
    @Override
    public void perform(TableName targetTable, ColumnCapabilities capabilities) throws Exception
    {
        // With no such table there are no rows to keep, so nothing is copied and flag 2 stays
        // clear.
        if (connection.getTables(targetTable.getCatalog(), targetTable.getSchema(), targetTable.getName(), new String[] { "TABLE" }).length == 0)
            return;
        connection.copyTable(targetTable, backupTable, true, capabilities);
        connection.update("INSERT INTO " + connection.qualify(backupTable) + " SELECT * FROM " + connection.qualify(targetTable));
        // Set only after both the copy and the insert have run.
        flags |= 2;
    }
}
