package DorneRex;

/**
 * One stored procedure, as sys_procedures lists it.
 */
public class ProcedureInfo extends MetaRecord
{
    public ProcedureInfo(ConnectionProperties row)
    {
        // Passes the sys_procedures row to MetaRecord unchanged.
        super(row);
    }
}
