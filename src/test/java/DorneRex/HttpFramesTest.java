/*
 * Checks the HTTP/2 and HTTP/3 frame codecs byte for byte against hex fixtures: HPACK header
 * decoding and encoding with its dynamic table, HEADERS, CONTINUATION, DATA and PRIORITY frames,
 * HTTP/3 SETTINGS and PUSH_PROMISE, the Huffman coder, and the error codes for malformed input.
 * Decoding keeps state per StreamContext: the connection each context wraps holds a dynamic table
 * that carries over between blocks. The three blocks of a fixture set must therefore be decoded in
 * order on one context. HEX converts between fixture strings and byte arrays.
 */
package DorneRex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class HttpFramesTest {

    private static final HexFormat HEX = HexFormat.of();

    // RFC 7541 C.3 (plain literals) and C.4 (Huffman): three requests on one connection.
    private static final String[] C3 = {"828684410f7777772e6578616d706c652e636f6d",
        "828684be58086e6f2d6361636865", "828785bf400a637573746f6d2d6b65790c637573746f6d2d76616c7565"};
    /**
     * The same three requests as C3, with header strings Huffman-coded.
     */
    private static final String[] C4 = {"828684418cf1e3c2e5f23a6ba0ab90f4ff", "828684be5886a8eb10649cbf",
        "828785bf408825a849e95ba97d7f8925a849e95bb8e8b4bf"};
    /**
     * The fields of the first request; the other two requests build on it.
     */
    private static final String C31 = ":method=GET,:scheme=http,:path=/,:authority=www.example.com";
    private static final String[] REQUESTS = {C31, C31 + ",cache-control=no-cache",
        ":method=GET,:scheme=https,:path=/index.html,:authority=www.example.com,custom-key=custom-value"};

    /**
     * Joins a header vector into name=value pairs separated by commas, the form REQUESTS uses.
     */
    private static String fields(Vector headers) {
        return (String) headers.stream().map(f -> ((HeaderField) f).getName() + "=" + ((HeaderField) f).getValue())
                .collect(Collectors.joining(","));
    }

    /**
     * Decodes the whole hex string as one header block on the given stream, updating that stream's
     * dynamic table.
     */
    private static String decode(StreamContext stream, String hex) {
        byte[] block = HEX.parseHex(hex);
        return fields(HeadersFrame.decodeHeaders(block, 0, block.length, stream));
    }

    /**
     * Splits each field at the first '=' found from index 1 on, so everything after it, including
     * any further '=', stays in the value.
     */
    private static Vector request(String list) {
        Vector headers = new Vector();
        for (String field : list.split(",")) {
            headers.add(new HeaderField(field.substring(0, field.indexOf('=', 1)), field.substring(field.indexOf('=', 1) + 1)));
        }
        return headers;
    }

    /**
     * Passes only if the call throws Http2Exception with exactly the given code.
     */
    private static void assertHttp2Error(int code, Executable call) {
        assertEquals(code, assertThrows(Http2Exception.class, call).getErrorCode());
    }

    @Test
    void hpackDecodesTheRfcRequestsAndEncodesThemBack() {
        // Uses two separate contexts because C3 and C4 each build their own dynamic table from
        // empty.
        StreamContext plain = new StreamContext(new Http2Connection());
        StreamContext huffman = new StreamContext(new Http2Connection());
        // One table shared by the encodes below, so entries the first encode adds can be
        // referenced by the second, as C3's second block requires.
        HeaderTable encoder = new HeaderTable();
        for (int i = 0; i < 3; i++) {
            assertEquals(REQUESTS[i], decode(plain, C3[i]));
            assertEquals(REQUESTS[i], decode(huffman, C4[i]));
        }
        // The output must equal the plain-literal fixtures, so these encodes use no Huffman
        // coding.
        assertEquals(C3[0], HEX.formatHex(HeadersFrame.encodeHeaders(false, request(REQUESTS[0]), encoder, "")));
        assertEquals(C3[1], HEX.formatHex(HeadersFrame.encodeHeaders(false, request(REQUESTS[1]), encoder, "")));
        // RFC 7541 C.2.3: a never-indexed literal with a new name.
        assertEquals("100870617373776f726406736563726574", HEX.formatHex(HeadersFrame.encodeHeaders(false, request("password=secret"), encoder, "password")));
        // The HEADERS frame codes its stream's headers with Huffman; setEndStream sets END_STREAM.
        StreamContext sender = new StreamContext(new Http2Connection());
        // The frame takes its headers from the stream it is built on.
        sender.headers = request(REQUESTS[0]);
        HeadersFrame frame = new HeadersFrame(sender);
        frame.setStreamId(1);
        frame.markEndHeaders();
        // The encoded frame is the nine-byte frame header followed by C4[0], the Huffman form of
        // the same request.
        assertEquals("000011010400000001" + C4[0], HEX.formatHex(frame.encode()));
        frame.setEndStream(true);
        assertTrue(frame.isEndStream() && frame.isEndHeaders());
    }

    @Test
    void tableSizeUpdateUpToTheSettingIsAcceptedAndAboveItRejected() {
        StreamContext stream = new StreamContext(new Http2Connection());
        // A size update within the setting is accepted before the header it precedes; the second
        // block asks for more and fails.
        assertEquals(":method=GET", decode(stream, "203fe11f82"));
        assertHttp2Error(Http2Exception.COMPRESSION_ERROR, () -> decode(stream, "3fe21f"));
    }

    @Test
    void headerBlockSplitOverHeadersAndContinuationDecodesWhole() {
        Http2Connection connection = new Http2Connection();
        HeadersFrame headers = new HeadersFrame(new StreamContext(connection));
        // A HEADERS frame without END_HEADERS holds the first three fields; the rest follow in a
        // CONTINUATION frame.
        headers.decode(HEX.parseHex("000003010100000001828684"));
        String continuation = "000011090400000001" + "410f7777772e6578616d706c652e636f6d";
        // The decoder is built on the same connection, so the continuation is decoded against the
        // table the HEADERS block used.
        ResponseFrame rest = new ResponseFrame(new HeaderDecoder(connection));
        rest.parseBytes(HEX.parseHex(continuation));
        assertEquals(C31, fields(headers.getHeaders()) + "," + fields(rest.getItems()));
        assertTrue(headers.isEndStream() && !headers.isEndHeaders() && rest.isCompressed());
        // Re-encoding reproduces the continuation bytes exactly.
        assertEquals(continuation, HEX.formatHex(rest.toBytes()));
    }

    @Test
    void dataFrameCarriesPaddedPayloadAndEndOfStream() {
        DataFrame in = new DataFrame();
        // A padded frame: the two padding bytes are removed from the payload, leaving hi.
        in.parse(HEX.parseHex("0000050009000000010268690000"));
        assertEquals("hi", new String(in.getPayload()));
        assertEquals(2, in.getPadLength());
        assertTrue(in.isEndStream());

        DataFrame out = new DataFrame();
        // Without padding, the output frame carries only the two payload bytes.
        out.setData("hi".getBytes(), 0, 2);
        out.setEndStream();
        out.setStreamId(1);
        assertEquals("0000020001000000016869", HEX.formatHex(out.toBytes()));
    }

    @Test
    void priorityFrameKeepsDependencyAndWeight() {
        SessionMessage priority = new SessionMessage();
        priority.decode(HEX.parseHex("00000502000000000380000001ff"));
        // Re-encoding reproduces the input bytes exactly, so dependency and weight survive
        // decoding.
        assertEquals("00000502000000000380000001ff", HEX.formatHex(priority.encode()));
    }

    @Test
    void http3SettingsUseVariableLengthIntegersOfEachSize() {
        Http3Settings settings = new Http3Settings();
        // The value 1 << 30 exceeds the four-byte variable-length range and needs eight bytes;
        // 16384 exceeds the two-byte range and needs four.
        settings.setQpackMaxTableCapacity(1L << 30);
        settings.setQpackMaxBlockedStreams(16384);
        byte[] frame = settings.encode();
        assertEquals("040e01c0000000400000000780004000", HEX.formatHex(frame));

        Http3Settings read = new Http3Settings();
        read.decode(frame);
        assertEquals(1L << 30, read.getQpackMaxTableCapacity());
        assertEquals(16384, read.getQpackMaxBlockedStreams());
        // 100 fits the two-byte form, so all sizes get decoded.
        read.decode(HEX.parseHex("0403074064"));
        assertEquals(100, read.getQpackMaxBlockedStreams());
        read.decode(HEX.parseHex("040521000740c8")); // the unknown identifier 0x21 is skipped
        assertEquals(200, read.getQpackMaxBlockedStreams());
    }

    @Test
    void pushPromiseRoundTripsPushIdAndFieldSection() {
        PushPromiseFrame push = new PushPromiseFrame();
        // Push id 1234 is above 63, so it takes the two-byte variable-length form.
        push.decode(HEX.parseHex("050544d2aabbcc"));
        assertEquals("aabbcc", HEX.formatHex(push.getEncodedFieldSection()));
        assertTrue(push.toString().contains("PushId(1234)"));
        assertEquals("050544d2aabbcc", HEX.formatHex(push.encode()));
        // A push id never set (-1) is outside the variable-length integer range.
        assertThrows(IllegalArgumentException.class, () -> new PushPromiseFrame().encode());
    }

    @Test
    void bitCodecCodesAHeaderValueThroughTheHuffmanTable() {
        // Codes through the HPACK Huffman table; the bytes match the custom-value string in C4's
        // third request.
        byte[] coded = BitCodec.encodeToBytes("custom-value");
        assertEquals("25a849e95bb8e8b4bf", HEX.formatHex(coded));
        assertEquals("custom-value", BitCodec.decodeToString(coded));
    }

    @Test
    void malformedBlocksAndPaddingGiveTheirErrorCodes() {
        StreamContext stream = new StreamContext(new Http2Connection());
        // Each malformed block fails with COMPRESSION_ERROR, on a fresh stream.
        for (String block : List.of("80", "be", "ff8080808080800f")) {
            assertHttp2Error(Http2Exception.COMPRESSION_ERROR, () -> decode(stream, block));
        }
        // Bad padding in HEADERS and DATA frames fails with PROTOCOL_ERROR instead.
        assertHttp2Error(Http2Exception.PROTOCOL_ERROR,
                () -> new HeadersFrame(stream).decode(HEX.parseHex("000001010800000001" + "05")));
        assertHttp2Error(Http2Exception.PROTOCOL_ERROR,
                () -> new DataFrame().parse(HEX.parseHex("000002000800000001" + "0200")));
    }
}
