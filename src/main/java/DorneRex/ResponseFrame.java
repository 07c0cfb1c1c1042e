/*
 * Wraps a frame of type 9 whose body is decoded into header items through the parent HeaderDecoder
 * when parsed; toBytes writes the stored raw payload back as the body.
 */
package DorneRex;

import java.util.Vector;

class ResponseFrame extends Frame {
	private byte[] payload = null;
	private Vector items = new Vector();
	private HeaderDecoder parentHeader = null;

	public ResponseFrame(HeaderDecoder header) {
		parentHeader = header;
	}

	public Vector getItems() {
		return items;
	}

	public boolean isCompressed() {
		// Bit 0x4 of the frame flags marks compression, so flags 0x5 give true and 0x3 give false.
		if ((getFlags() & 0x4) == 0x4)
			return true;
		else
			return false;
	}

	@Override
	public byte[] toBytes() {
		ByteStream outputStream = new ByteStream();

		outputStream.writeBytes(payload);

		// Set Type
		setType(9);

		// Set payload
		setBody(outputStream.toByteArray());

		return super.toBytes();
	}

	@Override
	public void parseBytes(byte[] buffer) {
		super.parseBytes(buffer);

		payload = new ByteStream(getBody()).readRemaining();

		// Decode payload to items
		items = HeadersFrame.decodeHeaders(payload, 0, getBodyLength(),
				parentHeader);
	}
}
