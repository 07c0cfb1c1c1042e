package DorneRex;

/**
 * Told of an HTTP answer as HttpAction reads it: the status, each header, then the body.
 */
public interface HttpResponseListener
{
    /**
     * The numeric status of the answer. Per the order above, it comes before any header or body
     * data.
     */
    void onResponseCode(int code);

    /**
     * The status with its detail text. It also comes before the headers and the body.
     */
    void onStatus(int status, String details);

    /** Called for each header before any body data. */
    void onHeader(String name, String value);

    /** Body data; kind 1 is the answer's body. */
    void onStreamData(int kind, long offset, int chunkId, byte[] data);

    void onS3File(String fileName, String bucketName, String keyId, String secretKey, String sessionToken, boolean connectToS3);

    void onFileData(byte[] data, String path, String name, String contentType, boolean[] preserve);

    void onDriverCode(int code);
}
