package DorneRex;

import java.util.ArrayList;
import java.util.List;

/**
 * A merge step that applies one kind of row change from a source table to a destination, rows
 * matching on the key columns (all columns when there are none): delete the matching rows,
 * insert the source's rows, or update (the dialect's merge of the two).
 */
public class MergeOperation
{
    private final MergeAction action;
    private TableName source;
    private TableName destination;
    private List<String> columns;
    private List<String> keys;
    private ColumnCapabilities capabilities;
    /**
     * Stays -1 until run sets it.
     */
    private int rows = -1;

    public MergeOperation(MergeAction action)
    {
        this.action = action;
    }

    /** The tables, the quoted columns and key columns (null for none) the change applies to. */
    public MergeOperation on(TableName source, TableName destination, List<String> columns, List<String> keys, ColumnCapabilities capabilities)
    {
        this.source = source;
        this.destination = destination;
        this.columns = columns;
        this.keys = keys;
        this.capabilities = capabilities;
        return this;
    }

    public List<String> getKeys()
    {
        return keys;
    }

    /** The rows the change gave (-1 when the database did not tell). */
    public int getRows()
    {
        return rows;
    }

    public void run(BaseDialect dialect) throws Exception
    {
        // Columns and keys are put into the SQL as given, so they must already be quoted.
        String src = dialect.qualify(source), dst = dialect.qualify(destination);
        switch (action)
        {
            case MERGE_DELETE:
                List<String> match = new ArrayList<>();
                // With no keys, rows match on every column.
                for (String k : keys == null ? columns : keys)
                    match.add("(B." + k + "=" + dst + "." + k + " OR B." + k + " IS NULL AND " + dst + "." + k + " IS NULL)");
                rows = dialect.update("DELETE FROM " + dst + " WHERE EXISTS (SELECT 1 FROM " + src + " B WHERE " + String.join(" AND ", match) + ")");
                break;
            case MERGE_INSERT:
                String list = String.join(",", columns);
                // Every source row is inserted; rows already in the destination are not checked.
                rows = dialect.update("INSERT INTO " + dst + " (" + list + ") SELECT " + list + " FROM " + src);
                break;
            default:
                dialect.updateTableFrom(source, destination, capabilities);
                // For an update, the count is the number of source rows, not the number of rows
                // the database changed.
                rows = dialect.count(source);
        }
    }
}
