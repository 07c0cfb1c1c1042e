package DorneRex;

/**
 * Receives the bytes of an archive entry (the WriteToProgressEvent route).
 */
public interface DataHandler
{
    /**
     * Only buffer[offset, offset + length) holds the entry's bytes.
     */
    void onData(byte[] buffer, int offset, int length);
}
