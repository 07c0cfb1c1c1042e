/*
 * Paired start and end calls mark interchanges, functional groups and transactions, each with its
 * control node; selectSchema passes a ControlHandler with the transaction set id, and
 * onSegmentError gives the code, severity and position of a faulty element.
 */
package DorneRex;

/**
 * The events the EDI reader sends, in document order.
 */
public interface ParserCallback
{
    void startInterchange(EdiNode control);

    void endInterchange(EdiNode control);

    void startFunctionalGroup(EdiNode control);

    void endFunctionalGroup(EdiNode control);

    void startTransaction(EdiNode control);

    void endTransaction(EdiNode control);

    void startSegment(String segment);

    void endElement();

    void segmentRead(EdiNode control);

    void onText(String text);

    void onEvent(EdiNode e);

    void selectSchema(ControlHandler handler, String transactionSetId);

    void onMessage(int msgCode, String msgText);

    void onSegmentError(int errorCode, String errorText, int sevCode, String recId, String elemValue, String elemId, String xpath, int segNum, int posInSeg, int elemNum);
}
