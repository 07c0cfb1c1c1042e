package DorneRex;

/**
 * The events of an archive component, given to it as its notify target.
 */
public interface ArchiveListener
{
    /** Setting skip[0] reads the entry through without writing it. */
    void onStartFile(int index, boolean[] skip);

    void onEndFile(int index);

    /**
     * Both counts are running totals in bytes, not the size of this step.
     */
    void onProgress(long bytesProcessed, long totalBytes);

    void onData(byte[] data, int length, String archiveFile, long position);
}
