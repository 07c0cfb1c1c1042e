package DorneRex;

/**
 * Callback for flushing output and writing text, with a settable response status code.
 */
public interface StatusCallback {
    void flush();
    void log(int level, String text);
    void setStatusCode(int newStatusCode);
    int getStatusCode();
}
