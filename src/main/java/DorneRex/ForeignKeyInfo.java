package DorneRex;

/**
 * One foreign-key column, as sys_foreignkeys lists it.
 */
public class ForeignKeyInfo extends MetaRecord
{
    /**
     * Each row is one column, so a key over several columns gives several records.
     */
    public ForeignKeyInfo(ConnectionProperties row)
    {
        super(row);
    }
}
