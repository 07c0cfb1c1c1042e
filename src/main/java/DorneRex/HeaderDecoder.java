package DorneRex;

/**
 * The stream context under the name the CONTINUATION frame uses.
 */
class HeaderDecoder extends StreamContext
{
    /**
     * Adds nothing to StreamContext; it only gives it this type name.
     */
    HeaderDecoder(Http2Connection connection)
    {
        super(connection);
    }
}
