/*
 * Declares the callbacks a client implements to follow an EDI parse. They cover interchange, group
 * and transaction starts, the ends of interchanges and transactions, and single segments, fields
 * and composites, along with messages, missing schemas and segment errors. The interface fixes
 * only the signatures, not the order of calls.
 */
package DorneRex;

/**
 * The client's listener of an EDI parse (the handler maps its events onto these calls).
 */
public interface EventSink
{
    void onMessage(int code, String text);

    void onSchemaNotFound(String transactionSetId, String schemaFormat);

    void onSegmentError(int errorCode, String errorText, int sevCode, String recId, String elemValue, String elemId, String xpath, int segNum);

    void onStartInterchange(String xpath, String controlNumber, String extraData);

    void onStartFunctionalGroup(String xpath, String controlNumber, String extraData);

    void onStartTransaction(String xpath, String type, String name, String extraData);

    void onStartSegment(String segmentName);

    void endSegment();

    void onEndTransaction(String xpath, String controlNumber, int count, String extraData);

    void onFieldEnd(String xpath, String value, int level, String extraData);

    void onEndInterchange(String xpath, String controlNumber, String extraData);

    void onCompositeEnd(String xpath, String name, String value, String extraData);
}
