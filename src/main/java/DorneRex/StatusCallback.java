package DorneRex;

/**
 * Callback for flushing output and writing text at a settable log level.
 */
public interface StatusCallback {
    void flush();
    void log(int level, String text);
    void setLevel(int newLevel);
    int getLevel();
}
