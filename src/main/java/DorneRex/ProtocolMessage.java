package DorneRex;

/**
 * HTTP/2 frame base under the names the PRIORITY frame uses.
 */
class ProtocolMessage extends Http2Frame
{
    public void setMessageType(int type)
    {
        // Another name for setType; the frame keeps a single type field.
        setType(type);
    }
}
