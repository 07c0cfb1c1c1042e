package DorneRex;

import java.io.InputStream;

/** Values, streams included, in the form a #TEMP table keeps them. */
class ValueHelper
{
    /** Blob type 1: a stream is kept as its bytes. */
    static final int BYTES = 1;

    /** How the connection keeps streams; it declares no other way than the default. */
    static int getBlobType(ServiceContext connection, int defaultType)
    {
        // connection is not read; every connection gets defaultType.
        return defaultType;
    }

    /** The value to keep: a stream read to its end as the blob type says, anything else as it is. */
    static Object toStorable(Object value, int blobType) throws Exception
    {
        if (blobType == BYTES && value instanceof InputStream)
            try (InputStream in = (InputStream) value)
            {
                // The stream is closed once read; with another blob type it is kept open and
                // stored as it is.
                return in.readAllBytes();
            }
        return value;
    }
}
