package DorneRex;

/**
 * One key column (best row identifier or exported key).
 */
public class KeyInfo extends MetaRecord
{
    public KeyInfo(ConnectionProperties row)
    {
        // The row is kept as given, and its values are read by column name through get.
        super(row);
    }
}
