package DorneRex;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The HPACK state of one HTTP/2 connection: a header table per direction, the header names never
 * indexed, the advertised SETTINGS_HEADER_TABLE_SIZE and the decoder table's current size.
 */
class Http2Connection
{
    private static final Logger LOG = Logger.getLogger(Http2Connection.class.getName());

    /**
     * One table per direction; the two must never be shared or swapped.
     */
    private final HeaderTable encoderTable = new HeaderTable();
    private final HeaderTable decoderTable = new HeaderTable();
    private String neverIndexedHeaders = "";
    /**
     * Final: the advertised size never changes, while headerTableSize may drop below it.
     */
    private final int maxHeaderTableSize = 4096;
    private int headerTableSize = 4096;

    public HeaderTable getEncoderTable()
    {
        return encoderTable;
    }

    public HeaderTable getDecoderTable()
    {
        return decoderTable;
    }

    /** Comma-separated header names sent without indexing; "" for none. */
    public String getNeverIndexedHeaders()
    {
        return neverIndexedHeaders;
    }

    public void setNeverIndexedHeaders(String names)
    {
        neverIndexedHeaders = names;
    }

    /** The SETTINGS_HEADER_TABLE_SIZE this side advertised: the bound of a size update. */
    public int getMaxHeaderTableSize()
    {
        return maxHeaderTableSize;
    }

    public int getHeaderTableSize()
    {
        return headerTableSize;
    }

    public void setHeaderTableSize(int size)
    {
        headerTableSize = size;
    }

    public void log(String message, String level)
    {
        // level must name a java.util.logging level, such as "fine" or "warning", in any case;
        // other text makes Level.parse throw IllegalArgumentException.
        LOG.log(Level.parse(level.toUpperCase()), message);
    }
}
