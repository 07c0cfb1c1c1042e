/*
 * Packs text into a stream of per-character bit codes taken from CodecTable, and unpacks such a
 * stream back into text. Encoding and decoding share the table built once in the static block.
 * Decoding reads bits in the same most-significant-first order that encoding writes them.
 */
package DorneRex;

public class BitCodec {
	private static CodecTable decodingTable;

	static {
		// The table statics must be set up before the decoding table is built from them.
		CodecTable.init();
		decodingTable = new CodecTable();
	}

	/**
	 * Characters absent from the alphabet are skipped and add no bits to the output.
	 */
	public static byte[] encodeToBytes(String value) {
		BitBuffer buffer = new BitBuffer();

		byte b = 0x00;

		int index = 0;

		for (int i = 0; i < value.length(); i++) {
			int ndx = CodecTable.alphabet.indexOf(Character.valueOf(value.charAt(i)));
			if (ndx >= 0) {
				byte[] code = (byte[]) CodecTable.codes.get(ndx);
				for (int j = 0; j < code.length; j++) {
					if (code[j] == 1)
						b |= 1 << (7 - index);
					index++;
					if (index == 8) {
						buffer.add(b);
						b = 0;
						index = 0;
					}
				}
			}
		}

		// pad the last partial byte with 1 bits
		if (index != 0) {
			// The last partial byte is filled with 1 bits. For example, with index 5 this loop
			// sets bits 5 to 7, which ORs 0x07 into b.
			for (int i = index; i < 8; i++) {
				b |= 1 << (7 - i);
			}

			buffer.add(b);
		}

		return buffer.toByteArray();
	}

	public static String decodeToString(byte[] bytes) {
		StringBuffer buffer = new StringBuffer();
		BitBuffer code = new BitBuffer();

		for (int i = 0; i < bytes.length; i++) {
			for (int j = 0; j < 8; j++) {
				if ((bytes[i] & (1 << (7 - j))) > 0)
					code.addBit(1);
				else
					code.addBit(0);

				// A code counts as complete as soon as the bits gathered so far decode, and the
				// buffer then starts over. Bits still pending after the last byte produce no
				// character.
				if (decodingTable.appendDecoded(code.toByteArray(), buffer)) {
					code = new BitBuffer();
				}
			}
		}
		return buffer.toString();
	}
}
