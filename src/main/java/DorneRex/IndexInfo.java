package DorneRex;

/**
 * One index column, as sys_indexes lists it.
 */
public class IndexInfo extends MetaRecord
{
    /**
     * The row holds the sys_indexes fields of one index column.
     */
    public IndexInfo(ConnectionProperties row)
    {
        super(row);
    }
}
