package DorneRex;

/**
 * One row of a catalog listing (tables, procedures, keys, ...), its values by column name.
 */
public class MetaRecord
{
    /**
     * The row is held, not copied, so later changes to it show through get.
     */
    protected final ConnectionProperties row;

    public MetaRecord(ConnectionProperties row)
    {
        this.row = row;
    }

    /** The value of the column; null when the row lacks it. */
    public String get(String column) throws DatabaseException
    {
        return row.getProperty(column);
    }
}
