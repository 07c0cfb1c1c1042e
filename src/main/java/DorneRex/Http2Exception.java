package DorneRex;

/**
 * An HTTP/2 connection error carrying its RFC 9113 section 7 error code.
 */
class Http2Exception extends ErrorCodeException
{
    /**
     * These values are sent on the wire as RFC 9113 error codes; they must keep these numbers.
     */
    static final int PROTOCOL_ERROR = 0x1;
    static final int COMPRESSION_ERROR = 0x9;

    Http2Exception(int errorCode, String message)
    {
        super(errorCode, message);
    }
}
