/*
 * Builds and parses HTTP/2 HEADERS frames, whose header blocks are compressed with HPACK. encode
 * writes an optional pad length, optional priority fields, the block encodeHeaders makes from the
 * stream context's headers, and zero padding, then lets the base frame add its framing. decode
 * reverses this and fills headers through decodeHeaders. encodeHeaders changes the connection's
 * encoder table and decodeHeaders its decoder table, so header blocks must be processed in the
 * order they are sent. The integer and string helpers implement the HPACK primitive encodings.
 */
package DorneRex;

import java.util.Vector;

class HeadersFrame extends Http2Frame
{
    /**
     * Names that isConnectionSpecific treats as connection-level, compared ignoring case.
     */
    private static final String[] HOP_BY_HOP_HEADERS = new String[] {
            "connection", "keep-alive", "proxy-connection", "transfer-encoding",
            "upgrade"
        };

    /**
     * Nothing in this class changes it, so encode always sends Huffman-coded strings.
     */
    private boolean huffman = true;

    /**
     * encode sets the PADDED flag (0x8) when this is positive, and decode reads it from the
     * payload.
     */
    private int padLength = 0;

    private int weight = 0;

    private int streamDependency = 0;

    private Vector headers = new Vector();

    private StreamContext context = null;

    /**
     * Flag bit 0x1 is END_STREAM; the other flag bits are kept.
     */
    public void setEndStream(boolean b)
    {
        setFlags(b ? getFlags() | 1 : getFlags() & ~1);
    }

    public Vector getHeaders()
    {
        return this.headers;
    }

    public boolean isEndStream()
    {
        return (getFlags() & 1) == 1;
    }

    /**
     * 0x4 is END_HEADERS; hasPriority tests 0x20, PRIORITY.
     */
    public boolean isEndHeaders()
    {
        return (getFlags() & 4) == 4;
    }

    public boolean hasPriority()
    {
        return (getFlags() & 0x20) == 32;
    }

    public void markEndStream()
    {
        setFlags(getFlags() | 1);
    }

    public void markEndHeaders()
    {
        setFlags(getFlags() | 4);
    }

    public HeadersFrame(StreamContext context)
    {
        this.context = context;
    }

    /**
     * True for any listed hop-by-hop name, and for "te" unless its value is "trailers": te:
     * trailers passes, te: gzip is flagged.
     */
    public static boolean isConnectionSpecific(String key, String val)
    {
        for (int i = 0; i < HOP_BY_HOP_HEADERS.length; i++) {
            if (key.equalsIgnoreCase(HOP_BY_HOP_HEADERS[i])) {
                return true;
            } else if (key.equalsIgnoreCase("te") &&
                    !val.equalsIgnoreCase("trailers")) {
                return true;
            }
        }

        return false;
    }

    /**
     * The block comes from context.headers, and frame type 1 (HEADERS) is set before the base
     * class encodes. Priority fields are written only when the PRIORITY flag is already set.
     */
    @Override
    public byte[] encode()
    {
        DataBuffer dataOutputStream = new DataBuffer();

        if (padLength > 0) {
            dataOutputStream.putByte(padLength);
            setFlags(getFlags() | 8);
        }

        if (hasPriority()) {
            dataOutputStream.putInt(streamDependency);
            dataOutputStream.putByte(weight);
        }

        dataOutputStream.putBytes(encodeHeaders(huffman, context.headers,
                context.getConnection().getEncoderTable(),
                context.getConnection().getNeverIndexedHeaders()));

        if (padLength > 0) {
            dataOutputStream.putBytes(new byte[padLength]);
        }

        this.setType(1);
        this.setPayload(dataOutputStream.toByteArray());

        return super.encode();
    }

    @Override
    public void decode(byte[] data)
    {
        super.decode(data);

        DataBuffer dataInputStream = new DataBuffer(getPayload());

        // A PADDED frame starts with one unsigned pad-length byte, which must be smaller than the
        // data length, or a PROTOCOL_ERROR is thrown.
        if ((getFlags() & 8) == 8) {
            padLength = dataInputStream.readByte() & ((1 << 8) - 1);

            if (padLength >= getDataLength()) {
                throw new Http2Exception(1,
                    "PROTOCOL_ERROR: Received HeadersFrame has " +
                    "padLength greater than dataLength");
            }
        }

        if (hasPriority()) {
            streamDependency = dataInputStream.readInt();
            weight = dataInputStream.readByte() & ((1 << 8) - 1);
        }

        // The last padLength bytes are padding and are cut off the header block.
        byte[] remainingData = dataInputStream.readRemaining();

        headers = decodeHeaders(remainingData, 0,
                remainingData.length - padLength, context);
    }

    // HPACK integer representation with an nPrefix-bit prefix.
    public static byte[] encodeInteger(int iVal, int nPrefix)
    {
        // A value below the prefix maximum fits in the prefix. A larger value fills the prefix
        // with ones and sends the rest in 7-bit groups, lowest first, with 0x80 on every group but
        // the last. Example: 1337 with a 5-bit prefix gives 31, then 1306 becomes 154 (26 + 128)
        // and 10. Callers OR the representation's flag bits into byte 0.
        ByteArrayBuilder byteArrayOutputStream = new ByteArrayBuilder();

        int maxPrefixVal = (1 << nPrefix) - 1;

        if (iVal < maxPrefixVal) {
            byteArrayOutputStream.append((byte) (iVal & ((1 << 8) - 1)));
        } else {
            byteArrayOutputStream.append((byte) (maxPrefixVal & ((1 << 8) - 1)));

            iVal -= maxPrefixVal;

            while (iVal >= 128) {
                byteArrayOutputStream.append((byte) (((iVal % 128) + 128) &
                    ((1 << 8) - 1)));
                iVal /= 128;
            }

            byteArrayOutputStream.append((byte) (iVal & ((1 << 8) - 1)));
        }

        return byteArrayOutputStream.toByteArray();
    }

    /**
     * The prefix is the low nPrefix bits of the current byte. When they are all ones, each
     * continuation byte adds 7 bits, lowest first, until a byte without 0x80. More than five
     * continuation bytes, or a total above Integer.MAX_VALUE, is a COMPRESSION_ERROR (code 9).
     * Example: 31, 154, 10 with prefix 5 gives 31 + 26 + 10 * 128 = 1337.
     */
    public static int decodeInteger(DataBuffer dataInputStream,
        int nPrefix)
    {
        int maxPrefixVal = (1 << nPrefix) - 1;
        int val = dataInputStream.readByte() & ((1 << 8) - 1);

        int iVal = val & maxPrefixVal;

        if (iVal < maxPrefixVal) {
            return iVal;
        }

        int counter = 0;
        // A long accumulator lets the range check run before the sum could overflow an int.
        long lVal = iVal;

        do {
            if (counter > 4) {
                throw new Http2Exception(9,
                    "COMPRESSION_ERROR: HPACK integer encoding is too long");
            }

            val = dataInputStream.readByte() & ((1 << 8) - 1);
            lVal += ((long) (val & 127)) << (counter * 7);
            counter += 1;

            if (lVal > Integer.MAX_VALUE) {
                throw new Http2Exception(9,
                    "COMPRESSION_ERROR: HPACK integer exceeds the supported range");
            }
        } while ((val & 128) == 128);

        return (int) lVal;
    }

    /**
     * Index 0, and any index for which the table returns null, is a COMPRESSION_ERROR rather than
     * a null field.
     */
    private static HeaderField lookupHeader(HeaderTable table, int index)
    {
        HeaderField field = (index > 0) ? table.get(index) : null;

        if (field == null) {
            throw new Http2Exception(9,
                "COMPRESSION_ERROR: Invalid header table index " + index);
        }

        return field;
    }

    /**
     * huffman switches on Huffman coding for names and values. Headers listed in
     * neverIndexedHeaders use the 0001 never-indexed literal forms and never enter the table.
     */
    public static byte[] encodeHeaders(boolean huffman, Vector headers,
        HeaderTable table, String neverIndexedHeaders)
    {
        // An empty list gives no never-indexed names; header names are lowercased, and the match
        // ignores case.
        String[] nhset = (neverIndexedHeaders.length() > 0)
            ? HttpUtil.split(neverIndexedHeaders, ",",
                true) : new String[] {  };

        DataBuffer dataOutputStream = new DataBuffer();

        for (int i = 0; i < headers.size(); i++) {
            boolean bNeverIndexed = false;
            String key = ((HeaderField) headers.get(i)).getName().toLowerCase();
            String val = ((HeaderField) headers.get(i)).getValue();

            for (int j = 0; j < nhset.length; j++) {
                if (key.equalsIgnoreCase(nhset[j])) {
                    bNeverIndexed = true;
                    break;
                }
            }

            // A full name-and-value match is sent as an indexed field (0x80, 7-bit index). A
            // name-only match becomes a literal with an indexed name: 0x40 with a 6-bit index, or
            // 0x10 with a 4-bit index when never indexed. Otherwise the name itself is sent as a
            // string. Example: an exact match at index 2 becomes the single byte 0x82.
            int headIdx = table.indexOf(new HeaderField(key, val));

            if (headIdx != -1) {
                byte[] bytes = encodeInteger(headIdx, 7);
                bytes[0] |= 0x80;
                dataOutputStream.putBytes(bytes);
            } else {
                headIdx = table.indexOfName(key);

                if (headIdx != -1) {
                    byte[] bytes = null;

                    if (bNeverIndexed) {
                        bytes = encodeInteger(headIdx, 4);
                        bytes[0] |= 0x10;
                    } else {
                        bytes = encodeInteger(headIdx, 6);
                        bytes[0] |= 0x40;
                    }

                    dataOutputStream.putBytes(bytes);
                } else {
                    if (bNeverIndexed) {
                        dataOutputStream.put((byte) 0x10);
                    } else {
                        dataOutputStream.put((byte) 64);
                    }

                    // A string is sent as a length with a 7-bit prefix, whose 0x80 bit marks
                    // Huffman coding, followed by the coded bytes.
                    if (huffman) {
                        byte[] bytes = BitCodec.encodeToBytes(key);
                        int enclen = bytes.length;
                        byte[] lenBytes = encodeInteger(enclen, 7);
                        lenBytes[0] |= 0x80;
                        dataOutputStream.putBytes(lenBytes);
                        dataOutputStream.putBytes(bytes, 0, enclen);
                    } else {
                        dataOutputStream.putBytes(encodeInteger(key.length(),
                                7));
                        dataOutputStream.putBytes(HttpUtil.toBytes(key));
                    }
                }

                if (huffman) {
                    byte[] bytes = BitCodec.encodeToBytes(val);
                    int enclen = bytes.length;
                    byte[] lenBytes = encodeInteger(enclen, 7);
                    lenBytes[0] |= 0x80;
                    dataOutputStream.putBytes(lenBytes);
                    dataOutputStream.putBytes(bytes, 0, enclen);
                } else {
                    dataOutputStream.putBytes(encodeInteger(val.length(), 7));
                    dataOutputStream.putBytes(HttpUtil.toBytes(val));
                }

                // Only indexable literals enter the encoder table, as with the 0x40 forms on the
                // decoding side, and the table limit is set back to 4096 after each insertion.
                if (!bNeverIndexed) {
                    table.add(key, val);
                    table.setMaxSize(4096);
                }
            }
        }

        return dataOutputStream.toByteArray();
    }

    private static String decodeString(DataBuffer dataInputStream)
    {
        // The first byte's 0x80 bit is read before decodeInteger consumes the length, so the right
        // decoder can be picked.
        boolean huffman = ((dataInputStream.byteAt(dataInputStream.position()) &
            0x80) == 128);

        int nextLen = decodeInteger(dataInputStream, 7);

        String strEnc = null;

        if (huffman) {
            strEnc = BitCodec.decodeToString(dataInputStream.readBytes(nextLen));
        } else {
            strEnc = HttpUtil.fromBytes(dataInputStream.readBytes(nextLen));
        }

        return strEnc;
    }

    // Decodes an HPACK header block into a list of header fields.
    public static Vector decodeHeaders(byte[] data, int offset, int len,
        StreamContext context)
    {
        HeaderTable hTable = context.getConnection().getDecoderTable();

        Vector headers = new Vector();
        DataBuffer dataInputStream = new DataBuffer(data);

        // Representations are told apart by their high bits, tested in this order: 1xxxxxxx
        // indexed, 01xxxxxx literal with indexing, 0001xxxx never indexed, 0000xxxx without
        // indexing, 001xxxxx table size update. A first byte of exactly 0x40, 0x10 or 0x00 means
        // the name follows as a string; any other value in those forms is a table index for the
        // name.
        while ((dataInputStream.position() + offset) < len) {
            String nValue = "";
            String vValue = "";

            byte by = dataInputStream.byteAt(dataInputStream.position());

            if ((by & 0x80) == 128) {
                int hpos = decodeInteger(dataInputStream, 7);
                HeaderField field = lookupHeader(hTable, hpos);
                nValue = field.getName();
                vValue = field.getValue();
            } else if ((by & 0x40) == 64) {
                if (by != 0x40) {
                    int hpos = decodeInteger(dataInputStream, 6);
                    nValue = lookupHeader(hTable, hpos).getName();
                } else {
                    dataInputStream.readByte();
                    nValue = decodeString(dataInputStream);
                }

                vValue = decodeString(dataInputStream);
                // Only this form adds to the decoder table, which is then bounded again by the
                // connection's current header table size.
                hTable.add(nValue, vValue);
                hTable.setMaxSize(context.getConnection().getHeaderTableSize());
            } else if ((by & 0xf0) == 16) {
                if (by != 0x10) {
                    int hpos = decodeInteger(dataInputStream, 4);
                    nValue = lookupHeader(hTable, hpos).getName();
                } else {
                    dataInputStream.readByte();
                    nValue = decodeString(dataInputStream);
                }

                vValue = decodeString(dataInputStream);
            } else if ((by & 0xf) == by) {
                if (by != 0x0) {
                    int hpos = decodeInteger(dataInputStream, 4);
                    nValue = lookupHeader(hTable, hpos).getName();
                } else {
                    dataInputStream.readByte();
                    nValue = decodeString(dataInputStream);
                }

                vValue = decodeString(dataInputStream);
            } else if ((by & 0x20) == 32) {
                // Dynamic table size update
                int new_hts = decodeInteger(dataInputStream, 5);

                // A size above the connection's maximum is a COMPRESSION_ERROR. Otherwise the
                // connection's size and the table limit both change, and no header field is
                // produced.
                if (new_hts > context.getConnection().getMaxHeaderTableSize()) {
                    throw new Http2Exception(9,
                        "COMPRESSION_ERROR: Dynamic table size update exceeds " +
                        "SETTINGS_HEADER_TABLE_SIZE");
                }

                context.getConnection().setHeaderTableSize(new_hts);
                hTable.setMaxSize(new_hts);

                context.getConnection()
                       .log("HTTP/2 Headers frame received. SETTINGS_HEADER_TABLE_SIZE : " +
                    new_hts + ".", "Info");

                continue;
            }

            headers.add(new HeaderField(nValue, vValue));
        }

        return headers;
    }
}
