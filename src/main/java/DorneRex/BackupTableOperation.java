package DorneRex;

/**
 * Flag bit 1 is the initial state. Bit 2 marks that a backup table exists to drop.
 */
abstract class BackupTableOperation {

    protected JdbcDialectBase connection;
    protected DriverLogger logger;
    protected int flags;
    protected TableName backupTable;
    private boolean transactional;

    /**
     * Abstract class to standardize backup table operations.
     * 
     * @param connection Sql connection object.
     * @param transactional Whether or not this operation can be run transactionally.
     * @param logger Logger object for retrieving the logging settings.
     */
    public BackupTableOperation(JdbcDialectBase connection, boolean transactional,
            DriverLogger logger) {
        this.connection = connection;
        this.logger = logger;
        this.transactional = transactional;
        flags = 1;
    }

    /**
     * Performs the given operation on the table.
     * 
     * @param targetTable the table to operate on.
     * @param capabilities the column capabilities to use.
     * @throws Exception if the operation fails.
     */
    public abstract void perform(TableName targetTable, ColumnCapabilities capabilities)
            throws Exception;

    public abstract void prepare(TableName targetTable) throws Exception;

    /**
     * Does nothing unless flag 2 is set. Failures are logged at level 2 and not thrown, so cleanup
     * never breaks the caller.
     */
    public void dropBackupTable(TableName targetTable) {

        if (!hasFlag(2))
            return;

        // Derives the backup name when it was not set earlier. For table T this is
        // T_cdata_backup_table_.
        if (backupTable == null)
            backupTable = createBackupTableRef(targetTable);

        try {
            boolean autocommit = connection.getAutoCommit();
            try {
                ColumnUtils.beginTransaction(connection, true, transactional, logger);

                ColumnUtils.dropTable(connection, backupTable);

                ColumnUtils.commitTransaction(connection, true, transactional, logger);

            } catch (Exception ex) {
                ColumnUtils.rollbackTransaction(connection, true, transactional, logger, ex);
                throw ex;
            } finally {
                // The original auto-commit setting is restored whether the drop succeeds or fails.
                ColumnUtils.setAutoCommit(connection, autocommit);
            }

            // reset the flag as we are done dropping
            flags = 1;

        } catch (Exception e) {
            if (logger != null) {
                logger.log(2, LogCategory.TABLE.resolve(connection.getLogModules()),
                        "Unable to drop the backup table of '{0}'. Error: {1}", targetTable.getFullName(),
                        StringUtil.getErrorMessage(e));
            }
        }
    }

    /**
     * Checks to see if the flag is currently set.
     *
     * @param flag The flag to check.
     * @return {@code True} if the flag has been set; Otherwise {@code false}.
     */
    public boolean hasFlag(int flag) {
        // True when any bit of the given mask is set in flags.
        return ((flag & flags) > 0);
    }

    protected static TableName createBackupTableRef(TableName tableName) {
        String newName = tableName.getTable() + "_cdata_backup_table_";

        return TableName.builder(tableName.getCatalog(), tableName.getSchema(), newName)
                .build();
    }
}
