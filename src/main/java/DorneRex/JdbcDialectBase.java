/*
 * Maps the names BaseDialect calls onto methods that JDBC-based dialects can override. Most of
 * these hops pass the call straight on, some through several steps, so a subclass can override at
 * whichever level it uses. Keyword info is created lazily and then kept. A write through
 * openCursor is wrapped in a backup of the target table's rows when the capabilities ask for one.
 */
package DorneRex;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base of the dialects that reach their cache database through a JDBC driver: the dialect base
 * under the names these dialects give its parts, with their keyword info.
 */
public abstract class JdbcDialectBase extends BaseDialect
{
    protected ReservedWords keywordInfo;
    protected ReservedWords reservedWords;

    public JdbcDialectBase(ConnectionConfig config)
    {
        super(config);
    }

    public ReservedWords getKeywordInfo()
    {
        // Built on the first call, and the same object is returned afterward.
        if (keywordInfo == null)
            keywordInfo = new ReservedWords();
        return keywordInfo;
    }

    @Override
    public ReservedWords getReservedWords()
    {
        return getKeywordInfo();
    }

    @Override
    public String productName()
    {
        // The chain runs productName, getProductName, getDatabaseName, then getName, so by default
        // the dialect's own name is the product name.
        return getProductName();
    }

    public String getProductName()
    {
        return getDatabaseName();
    }

    public String getDatabaseName()
    {
        return getName();
    }

    public TableName copyTable(TableName source, TableName target, boolean dropIfExists, ColumnCapabilities caps) throws Exception
    {
        // This calls super.createTempTable directly because this class's createTempTable forwards
        // to copyTable; calling the overridden one here would recurse without end.
        return super.createTempTable(source, target, dropIfExists, caps);
    }

    @Override
    public TableName createTempTable(TableName source, TableName target, boolean dropIfExists, ColumnCapabilities caps) throws Exception
    {
        return copyTable(source, target, dropIfExists, caps);
    }

    /** The write of the rows; with the rows-backup manager on, the table's rows are backed up until it is done. */
    public ColumnDefinition validateCapabilities(ColumnRequest rows, TableName table, ColumnCapabilities caps) throws Exception
    {
        // A rowsBackupManager of 0 means no backup, and the rows are written straight through the
        // base cursor.
        if (caps.rowsBackupManager == 0)
            return super.openCursor(rows, table, caps);
        // prepare and perform run on the table before the write. dropBackupTable runs only after
        // the write returns, so a write that throws leaves the backup table in place.
        BackupTableOperation backup = new RowsBackupOperation(this, config.getLogger());
        backup.prepare(table);
        backup.perform(table, caps);
        ColumnDefinition written = super.openCursor(rows, table, caps);
        backup.dropBackupTable(table);
        return written;
    }

    @Override
    public ColumnDefinition openCursor(ColumnRequest rows, TableName table, ColumnCapabilities caps) throws Exception
    {
        // This forwards to validateCapabilities, which calls super.openCursor, so the base write
        // is reached without re-entering this override.
        return validateCapabilities(rows, table, caps);
    }

    protected Vector getTypeInfo()
    {
        // Returns an empty list by default, so getDataTypes gives no types unless a subclass
        // overrides getTypeInfo.
        return new Vector();
    }

    @Override
    protected Vector getDataTypes()
    {
        return getTypeInfo();
    }

    protected MetaDataFactory createMetaDataFactory()
    {
        return new MetaDataFactory(this, true, true);
    }

    protected MetaDataFactory getMetaDataFactory()
    {
        // Each call builds a new factory; nothing is cached.
        return createMetaDataFactory();
    }

    protected int normalizeType(int type)
    {
        // JDBC type codes pass through unchanged unless a subclass overrides normalizeType.
        return type;
    }

    @Override
    protected int mapJdbcType(int jdbcType)
    {
        return normalizeType(jdbcType);
    }

    /** The URL without the first of the prefixes it starts with. */
    protected String parseUrl(String url, String[] prefixes)
    {
        // Prefixes are tried in array order, and only the first match is cut. Example: "jdbc:x:y"
        // with { "jdbc:" } gives "x:y"; a URL with no listed prefix comes back whole.
        for (String prefix : prefixes)
            if (url.startsWith(prefix))
                return url.substring(prefix.length());
        return url;
    }

    protected Hashtable getDriverProperties(String url) throws Exception
    {
        // Only a leading "jdbc:" is stripped before CatalogUtil turns the rest into properties.
        return CatalogUtil.toProperties(parseUrl(url, new String[] { "jdbc:" }));
    }

    @Override
    protected void setDataAccess(CDataDataAccess dataAccess)
    {
        // The dialect is set on the data access before the base class handles it, so
        // dataAccess.dialect is already set during super.setDataAccess.
        dataAccess.dialect = this;
        super.setDataAccess(dataAccess);
    }
}
