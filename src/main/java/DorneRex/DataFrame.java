package DorneRex;

/**
 * DATA Frame
 *      0                   1                   2                   3
      0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
     +---------------+
     |Pad Length? (8)|
     +---------------+-----------------------------------------------+
     |                            Data (*)                         ...
     +---------------------------------------------------------------+
     |                           Padding (*)                       ...
     +---------------------------------------------------------------+
 */

class DataFrame extends Frame
{	
	/** constructor */
	public DataFrame()
	{
		super();
	}
	
	/** Building the DATA frame data. */
	public void setData(byte[] data, int offset, int length)
	{
		m_payload = new byte[length];
		// A zero length gives an empty payload without copying.
		if(length > 0)
			System.arraycopy(data, offset, m_payload, 0, length);
	}
	
	/** retrieve padding length in the DATA frame if there is */
	public int getPadLength()
	{
		return m_padLength;
	}
	
	/** retrieve data payload in the DATA frame */
	public byte[] getPayload()
	{
		return m_payload;
	}
	
	/** determine whether the END_STREAM flag is set */
	public boolean isEndStream()
	{
		return (getFlags()&0x1) == 0x1;
	}
	
	/** set the END_STREAM flag */
	public void setEndStream()
	{
		setFlags(getFlags() | 0x1);
	}
	
	/** encode the frame */
	public byte[] toBytes()
	{
		ByteStream frameBody = new ByteStream();
		// Padding sets the PADDED flag (0x8) and writes its length byte before the data.
		if (m_padLength>0)
		{
			frameBody.writeByte((byte)m_padLength);
			setFlags(getFlags()| 0x8);
		}
		
		// data payload
		frameBody.write(m_payload);
		if (m_padLength>0)
			frameBody.write(new byte[m_padLength]);	// padding with zero value
		
		// The reserved bit must be 0 when sending.
		setReserved(0);	//set reserved bit to 0
		
		// store the frame body
		setBody(frameBody.toByteArray());
		
		return super.toBytes();
	}

	/** decode a received frame */
	public void parse(byte[] receivePayload)
	{
		super.parse(receivePayload);
		
		// Initialize the payload of a DATA frame.
		ByteStream frameBody = new ByteStream(getBody());
		int dataLen = getLength();
		
		if ((getFlags()&0x8)==0x8)
		{
			m_padLength = frameBody.readByte() & 0x0FF;	
			// Data length is the frame length less the pad length byte and the padding, e.g. 100 -
			// 1 - 9 = 90.
			dataLen = dataLen -1 -m_padLength;
			// Padding as long as the frame or longer is a PROTOCOL_ERROR.
			if (getPadLength() >= getLength()) 
				throw new Http2Exception(1, "PROTOCOL_ERROR: Receive Data Frame with PadLength " + getPadLength() + " more than dataLen " + dataLen +".");
		}
		
		m_payload = frameBody.readBytes(dataLen);
	}

	/** Pad Length */
	private int m_padLength = 0;
	/** payload of DATA frame */
	private byte[] m_payload = null;
}
