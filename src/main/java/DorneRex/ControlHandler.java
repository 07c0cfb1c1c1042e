package DorneRex;

/**
 * Where one EDI standard keeps the control numbers and the transaction type of its envelopes.
 */
public interface ControlHandler
{
    /**
     * Which EDI standard this handler serves; there is one handler for each standard.
     */
    int getType();

    String getInterchangeControlNumber(EdiNode control);

    String getEndControlNumber(EdiNode control);

    String getGroupControlNumber(EdiNode control);

    String getTransactionType(EdiNode control);

    String getTransactionName(EdiNode control);
}
