package DorneRex;

import java.util.Vector;

/**
 * One stream of an HTTP/2 connection: the header fields it sends, and its connection's HPACK state.
 */
class StreamContext
{
    Vector headers = new Vector();
    /**
     * The HPACK state lives on the connection, so all streams of one connection share it.
     */
    private final Http2Connection connection;

    StreamContext(Http2Connection connection)
    {
        this.connection = connection;
    }

    public Http2Connection getConnection()
    {
        return connection;
    }
}
