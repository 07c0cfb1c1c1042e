package DorneRex;

/**
 * Frame base: the HTTP/2 frame header of RFC 9113 section 4.1 (toBytes/parse) and the HTTP/3 frame
 * layout of RFC 9114 section 7.1 (encode/decode, with the payload hooks of the HTTP/3 frames). The script
 * engine's frames are Frames too: getTable describes the result such a frame writes.
 */
public class Frame
{
    /** The table of the result a script frame writes; null when none is known. */
    protected TableInfo table;

    /** Frame type; the HTTP/3 frames set this or frameType. */
    protected long type = 0;
    /**
     * -1 means unset, and encode then writes type instead.
     */
    protected long frameType = -1;
    /**
     * Starts empty and never null, so getLength works before a payload is set.
     */
    protected byte[] payload = EmptyBytes.EMPTY;
    private int flags = 0;
    private int reserved = 0;
    private int streamId = 0;

    public int getFlags()
    {
        return flags;
    }

    public void setFlags(int flags)
    {
        this.flags = flags;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public void setReserved(int reserved)
    {
        this.reserved = reserved;
    }

    public void setStreamId(int streamId)
    {
        this.streamId = streamId;
    }

    public void setPayload(byte[] payload)
    {
        this.payload = payload;
    }

    public void setBody(byte[] body)
    {
        setPayload(body);
    }

    public byte[] getBody()
    {
        return payload;
    }

    /** The Length field: the payload's size. */
    public int getLength()
    {
        return payload.length;
    }

    public int getBodyLength()
    {
        return getLength();
    }

    /** HTTP/2: 24-bit length, type, flags, reserved bit and 31-bit stream id, then the payload. */
    public byte[] toBytes()
    {
        DataBuffer out = new DataBuffer();
        // Written high byte first. A length of 70000 (0x011170) gives 01 11 70.
        out.putByte(payload.length >> 16);
        out.putByte(payload.length >> 8);
        out.putByte(payload.length);
        out.putByte((int) type);
        out.putByte(flags);
        // Only the low bit of reserved lands in bit 31. The stream id is masked to 31 bits so it
        // cannot set that bit.
        out.putInt((reserved << 31) | (streamId & 0x7fffffff));
        out.putBytes(payload);
        return out.toByteArray();
    }

    public void parse(byte[] data)
    {
        DataBuffer in = new DataBuffer(data);
        // Each byte is masked to 0-255 before shifting.
        int length = ((in.readByte() & 0xff) << 16) | ((in.readByte() & 0xff) << 8) | (in.readByte() & 0xff);
        type = in.readByte() & 0xff;
        flags = in.readByte() & 0xff;
        int word = in.readInt();
        // The unsigned shift gives 0 or 1 and never -1.
        reserved = word >>> 31;
        streamId = word & 0x7fffffff;
        // The payload is exactly the Length field's bytes. Any bytes after it in data are ignored.
        payload = in.readBytes(length);
    }

    public void parseBytes(byte[] data)
    {
        parse(data);
    }

    /** HTTP/3: variable-length type and length, then the payload the hooks fill. */
    public byte[] encode()
    {
        // The hooks run first, so the length written matches the payload they set.
        encodePayload();
        encodeSettings();
        BufferCodec out = new BufferCodec();
        out.writeVarInt(frameType >= 0 ? frameType : type);
        out.writeVarInt(payload.length);
        out.writeBytes(payload);
        return out.toByteArray();
    }

    public void decode(byte[] data)
    {
        BufferCodec in = new BufferCodec(data);
        // Sets type and leaves frameType as it was. The hooks run after the payload is read.
        type = in.readVarInt();
        payload = in.readBytes((int) in.readVarInt());
        decodePayload();
        decodeSettings();
    }

    protected void encodePayload()
    {
    }

    protected void decodePayload()
    {
    }

    protected void encodeSettings()
    {
    }

    protected void decodeSettings()
    {
    }

    public TableInfo getTable()
    {
        return table;
    }
}
