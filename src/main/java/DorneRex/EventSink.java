package DorneRex;

/**
 * The client's listener of an EDI parse (the handler maps its events onto these calls).
 */
public interface EventSink
{
    void onMessage(int code, String text);

    void setEncodingWith(String formatId, String format);

    void onSegmentError(int errorCode, String errorText, int sevCode, String recId, String elemValue, String elemId, String xpath, int segNum);

    void onStart(String xpath, String controlNumber, String extraData);

    void onEnd(String xpath, String controlNumber, String extraData);

    void onRecord(String xpath, String type, String name, String extraData);

    void notifyError(String segmentName);

    void endSegment();

    void onField(String xpath, String text, int level, String extraData);

    void onFieldEnd(String xpath, String value, int level, String extraData);

    void onElement(String xpath, String element, String value);

    void onCompositeEnd(String xpath, String name, String value, String extraData);
}
