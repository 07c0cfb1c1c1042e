/*
 * Holds an HTTP/3 PUSH_PROMISE frame, a variable-length push ID followed by the encoded field
 * section, written into and read from the frame payload.
 */
package DorneRex;

class PushPromiseFrame
extends Frame
{
	/**
	 * -1 means no push ID has been set or decoded yet.
	 */
	private long pushId = -1;
	private byte[] encodedFieldSection = EmptyBytes.EMPTY;
	
	public PushPromiseFrame()
	{
		// HTTP/3 PUSH_PROMISE frame type
		this.frameType = 5L;		
	}
	
	public byte[] getEncodedFieldSection()
	{
		return this.encodedFieldSection;
	}
	
	@Override
	protected void encodePayload()
	{
		BufferCodec encoder = new BufferCodec();
		encoder.writeVarInt(this.pushId);
		encoder.writeBytes(this.encodedFieldSection);
		
		this.setPayload(encoder.toByteArray());	
	}
	
	@Override
	protected void decodePayload()
	{
		BufferCodec decoder = new BufferCodec(this.payload);
		this.pushId = decoder.readVarInt();
		// Everything after the push ID is the field section, which is why encodePayload writes no
		// length prefix for it.
		this.encodedFieldSection = decoder.readBytes(decoder.remaining());
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("[Http3.PushPromiseFrame] ")
			.append("Length(").append(this.payload.length).append("), ")
			.append("PushId(").append(this.pushId).append("), ")
			.append("EncodedFieldSection(").append(ByteFormatter.toHex(this.encodedFieldSection)).append(")")
			;						
		
		return sb.toString();
	}		
}
