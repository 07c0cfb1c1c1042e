package DorneRex;

import java.util.Hashtable;
import java.util.List;

/**
 * The rows a result starts with, the table item they belong to, and their column metadata.
 */
public class ResultSource
{
    final ConnectionConfig config;
    final AbstractTableItem table;
    final List rows;
    /**
     * Unlike the other fields, metadata and repositories are set after construction and may stay
     * null. ResultBuilder then gives no columns.
     */
    ResultMetadata metadata;
    Hashtable<String, MetadataRepository> repositories;

    public ResultSource(ConnectionConfig config, AbstractTableItem table, List rows)
    {
        this.config = config;
        this.table = table;
        this.rows = rows;
    }

    public void setMetadata(ResultMetadata metadata)
    {
        this.metadata = metadata;
    }

    public void setRepositories(Hashtable<String, MetadataRepository> repositories)
    {
        this.repositories = repositories;
    }
}
