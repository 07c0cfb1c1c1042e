package DorneRex;

/**
 * One primary-key column, as sys_primarykeys lists it.
 */
public class PrimaryKeyInfo extends MetaRecord
{
    public PrimaryKeyInfo(ConnectionProperties row)
    {
        // Passes the sys_primarykeys row to MetaRecord unchanged.
        super(row);
    }
}
