/*
 * Encodes its body as the type number followed by one flags byte, and marks the message as type 2
 * before ProtocolMessage encodes it. decode reads the two values back in the same order, masking
 * the flags to 0-255.
 */
package DorneRex;

class SessionMessage extends ProtocolMessage {
    private int type = 0x00;
    private int flags = 0x00;

    @Override
    public byte[] encode() {
        final DataBuffer output = new DataBuffer();
        output.writeNumber(this.type);
        output.writeByte((byte) this.flags);
        setMessageType(2);
        setBody(output.toByteArray());
        return super.encode();
    }

    @Override
    public void decode(final byte[] bytes) {
        super.decode(bytes);
        final DataBuffer input = new DataBuffer(getBody());
        this.type = input.readNumber();
        this.flags = input.readByte() & 0xFF;
    }
}
