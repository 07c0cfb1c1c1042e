package DorneRex;

/**
 * HTTP/2 frame base: encode and decode are the 9-octet frame header codec.
 */
class Http2Frame extends Frame
{
    @Override
    public byte[] encode()
    {
        // Both directions delegate to Frame's toBytes and parse.
        return toBytes();
    }

    @Override
    public void decode(byte[] data)
    {
        parse(data);
    }

    public byte[] getPayload()
    {
        return payload;
    }

    public int getDataLength()
    {
        return getLength();
    }
}
