package DorneRex;

/**
 * The EDIFACT envelope rules (UNB05, UNG05, UNH02), also used before the standard is known.
 */
public class EdifactControlHandler extends X12ControlHandler
{
    private final int type;

    public EdifactControlHandler(int type)
    {
        this.type = type;
        // Elements are indexed from 0, so 4 is the fifth element (UNB05, UNG05) and 1 is the
        // second (UNH02).
        interchangeIndex = 4;
        groupIndex = 4;
        typeIndex = 1;
    }

    @Override
    public int getType()
    {
        return type;
    }

    /** The message type is the first component of UNH02. */
    @Override
    public String getTransactionType(EdiNode control)
    {
        String id = element(control, typeIndex);
        // "ORDERS:D:96A:UN" with ':' as the component delimiter gives "ORDERS". Without a
        // delimiter, the whole element is the type.
        int end = id.indexOf(control.getComponentDelimiter());
        return end < 0 ? id : id.substring(0, end);
    }

    /** The whole message identifier (type, version, release, agency). */
    @Override
    public String getTransactionName(EdiNode control)
    {
        return element(control, typeIndex);
    }
}
