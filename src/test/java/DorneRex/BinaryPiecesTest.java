/*
 * Exercises byte-level helpers on data built in memory: a two-member gzip archive extracted one
 * member per call, AES-CBC data made with javax.crypto and read back through
 * DecryptingInputStream, MIME attachments decoded into files, quoted-printable escapes split
 * across calls, envelope settings, and small byte, buffer and record utilities. The gzip and
 * attachment tests write into the per-test temporary directory injected into dir; the others stay
 * in memory.
 */
package DorneRex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BinaryPiecesTest {

    @TempDir
    Path dir;

    /**
     * Appends one gzip member: a fixed ten-byte header, the name and the comment each ended by a
     * zero byte, raw deflate data, then the CRC-32 and the input length as four little-endian
     * bytes each; calling it twice on one stream gives a two-member archive.
     */
    private static void gzipMember(ByteArrayOutputStream out, String name, String comment, byte[] data) {
        out.writeBytes(new byte[] {0x1f, (byte) 0x8b, 8, 0x18, 0, 0, 0, 0, 0, 3});
        out.writeBytes((name + "\0" + comment + "\0").getBytes(StandardCharsets.ISO_8859_1));
        // nowrap true makes the Deflater emit raw deflate data with no zlib header or checksum, as
        // gzip carries its own CRC in the trailer.
        Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
        deflater.setInput(data);
        deflater.finish();
        byte[] buffer = new byte[1024];
        // Each deflate call fills at most 1024 bytes, so the loop runs until finished to drain all
        // output.
        while (!deflater.finished())
            out.write(buffer, 0, deflater.deflate(buffer));
        CRC32 crc = new CRC32();
        crc.update(data);
        // The length goes out as four low-order bytes, lowest first; for 3000 bytes that is B8 0B
        // 00 00.
        for (long v : new long[] {crc.getValue(), data.length})
            for (int i = 0; i < 4; i++)
                out.write((int) (v >>> (8 * i)));
    }

    @Test
    void gzipExtractsOneMemberPerCall() throws Exception {
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        gzipMember(gz, "first.txt", "comment one", "alpha ".repeat(500).getBytes());
        gzipMember(gz, "second.txt", "comment two", "beta".getBytes());
        File archive = dir.resolve("pair.gz").toFile();
        Files.write(archive.toPath(), gz.toByteArray());

        ArchiveDecompressor unzip = new ArchiveDecompressor(null, null);
        unzip.setArchiveFile(archive.getPath());
        unzip.setExtractDir(dir.resolve("out").toString());
        // The first call extracts only first.txt and sets FileComment and FileDecompressedSize for
        // that member; 500 copies of the six-byte "alpha " give the expected 3000.
        unzip.extractFiles();
        assertEquals("comment one", unzip.config("FileComment"));
        assertEquals("alpha ".repeat(500), Files.readString(dir.resolve("out/first.txt")));
        assertEquals("3000", unzip.config("FileDecompressedSize"));
        assertFalse(dir.resolve("out/second.txt").toFile().exists());
        // The second call resumes at the second member, and after that last member the archive is
        // no longer open.
        unzip.extractFiles();
        assertEquals("comment two", unzip.config("FileComment"));
        assertEquals("beta", Files.readString(dir.resolve("out/second.txt")));
        assertFalse(unzip.isOpen());

        // With no archive file set, extractFiles fails with error code 119.
        ComponentException none = assertThrows(ComponentException.class, () -> new ArchiveDecompressor(null, null).extractFiles());
        assertEquals(119, none.getErrorCode());

        ArchiveDecompressor raw = new ArchiveDecompressor(null, null);
        // In mode 1 the reported FileDecompressedSize equals the archive file's own byte count
        // rather than the 3000 of the first member.
        raw.setMode(1);
        raw.setArchiveFile(archive.getPath());
        raw.setExtractDir(dir.toString());
        raw.extractFiles();
        assertEquals(String.valueOf(archive.length()), raw.config("FileDecompressedSize"));
    }

    /**
     * Reads through the single-byte read() until -1, so the stream's per-byte path is checked
     * alongside the bulk readAllBytes path below.
     */
    private static byte[] readByBytes(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; )
            out.write(b);
        return out.toByteArray();
    }

    @Test
    void aesStreamDecryptsWhatJavaxCryptoEncrypted() throws Exception {
        byte[] key = "0123456789abcdef".getBytes();
        byte[] iv = "fedcba9876543210".getBytes();
        // 16352 bytes: the IV and ciphertext fill exactly two 8192-byte chunks
        for (int size : new int[] {0, 16352, 20000}) {
            // For size 0 PKCS5 adds one 16-byte padding block, 32 bytes with the IV; 16352 is a
            // multiple of 16, so a full padding block is added and 16352 + 16 + 16 = 16384; 20000
            // gives 20000 + 16 + 16 = 20032, running past two chunks.
            byte[] plain = new byte[size];
            for (int i = 0; i < size; i++)
                plain[i] = (byte) (i * 7);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            // DecryptingInputStream is given only the key, so the IV written ahead of the
            // ciphertext is what it has to read from the stream.
            data.writeBytes(iv);
            data.writeBytes(cipher.doFinal(plain));

            // Each size is read once byte by byte and once in bulk, each time from a fresh stream,
            // and the message names the failing size.
            assertArrayEquals(plain, readByBytes(new DecryptingInputStream(new ByteArrayInputStream(data.toByteArray()), key)), "size " + size);
            assertArrayEquals(plain, new DecryptingInputStream(new ByteArrayInputStream(data.toByteArray()), key).readAllBytes());
        }
    }

    private AttachmentWriter attachment(String path, String headers) {
        // Only the path and the header text vary; the other arguments are fixed at true, four
        // nulls and -1.
        return new AttachmentWriter(path, headers, true, null, null, null, null, -1);
    }

    @Test
    void attachmentWriterSavesDecodedPartsUnderTheirNames() throws Exception {
        String base64 = "Content-Type: application/edi-x12\r\nContent-Transfer-Encoding: base64\r\n"
                + "Content-Disposition: attachment; filename=\"in/order.x12\"\r\n";
        // The same headers are written twice, so the second file must get the -duplicate-1 suffix
        // instead of overwriting order.x12.
        for (int i = 0; i < 2; i++) {
            AttachmentWriter w = attachment(dir.toString(), base64);
            // 12 characters times 9000 is 108000 bytes, and the MIME encoder splits its output
            // into lines, so decoding must skip line breaks across a long input.
            w.write(Base64.getMimeEncoder().encode("ISA*00*hello".repeat(9000).getBytes()));
            w.close();
        }
        // The in/ directory part of the filename is dropped; the file lands directly in dir.
        assertEquals("ISA*00*hello".repeat(9000), Files.readString(dir.resolve("order.x12")));
        assertEquals("ISA*00*hello".repeat(9000), Files.readString(dir.resolve("order-duplicate-1.x12")));

        // There is no Content-Disposition here, so the name comes from the Content-Type name
        // parameter.
        AttachmentWriter qp = attachment(dir.toString(), "Content-Type: text/plain; name=\"note.txt\"\r\n"
                + "Content-Transfer-Encoding: quoted-printable\r\n");
        // The soft line break =\r\n is removed and =3D yields the trailing equals sign, giving the
        // text asserted below.
        qp.write("caf=C3=A9 =\r\nau lait=3D".getBytes());
        qp.close();
        assertEquals("café au lait=", Files.readString(dir.resolve("note.txt")));

        FileOutputStream closed = new FileOutputStream(dir.resolve("closed").toFile());
        closed.close();
        // An empty path and a closed FileOutputStream as the fifth argument: write returns
        // normally and the IOException surfaces only from close.
        AttachmentWriter unwritable = new AttachmentWriter("", base64, true, null, closed, null, null, -1);
        unwritable.write("aGVsbG8=".getBytes());
        assertThrows(IOException.class, unwritable::close);

        Path plainFile = Files.writeString(dir.resolve("plain"), "x");
        // A path naming an existing plain file rather than a directory is refused in the
        // constructor with error code 304.
        ToolkitException e = assertThrows(ToolkitException.class, () -> attachment(plainFile.toString(), base64));
        assertEquals(304, e.getErrorCode());
    }

    @Test
    void quotedPrintableEscapeCutByABlockEndIsCarried() {
        QuotedPrintableEncoder qp = new QuotedPrintableEncoder();
        // The block ends inside the escape =C, so the partial escape is held back and completed by
        // the 3 at the start of the next call.
        byte[] first = qp.encode("a=C".getBytes(), 0, 3);
        // This block ends on a lone =, which becomes a soft line break only when the next call
        // supplies \r\n, so the third result holds just b.
        byte[] second = qp.encode("3=A9=".getBytes(), 0, 5);
        byte[] third = qp.encode("\r\nb".getBytes(), 0, 3);
        // Only the concatenation of the first two results is checked, so the test does not fix
        // which call returns the carried bytes.
        assertEquals("aé", new String(first, StandardCharsets.UTF_8) + new String(second, StandardCharsets.UTF_8));
        assertEquals("b", new String(third));
    }

    @Test
    void envelopeSettingsReadBackAsSet() {
        CmsEnvelope envelope = new CmsEnvelope(null, null);
        // PBES2Count reads 1000 before anything is set.
        assertEquals("1000", envelope.config("PBES2Count"));
        envelope.config("PBES2Count=2000");
        envelope.config("CompressionAlgorithm=1");
        envelope.config("PartyUInfo=alice");
        assertEquals("2000", envelope.config("PBES2Count"));
        assertEquals("1", envelope.config("CompressionAlgorithm"));
        assertEquals("alice", envelope.config("PartyUInfo"));
        // RawHeader follows the current settings: CompressionAlgorithm 1 appears as zip DEF and
        // PartyUInfo as apu, in that order.
        assertEquals("{\"zip\":\"DEF\",\"apu\":\"alice\"}", envelope.config("RawHeader"));

        // A compression value of 2 is rejected with error code 102.
        ComponentException e = assertThrows(ComponentException.class, () -> envelope.config("CompressionAlgorithm=2"));
        assertEquals(102, e.getErrorCode());
        // reset returns CompressionAlgorithm to 0 but leaves PBES2Count at 2000, so not every
        // setting goes back to its default.
        envelope.reset();
        assertEquals("0", envelope.config("CompressionAlgorithm"));
        assertEquals("2000", envelope.config("PBES2Count"));
    }

    @Test
    void byteHelpersAndBuffers() throws Exception {
        byte[] utf8 = ByteStrings.stringToUtf8Bytes("café");
        // The trailing zero byte ends the string and is not part of the result.
        assertEquals("café", ByteStrings.bytesToUtf8(new byte[] {'c', 'a', 'f', (byte) 0xc3, (byte) 0xa9, 0}));
        // Offset 1 and length 2 within the bytes of café select a and f.
        assertEquals("af", ByteStrings.bytesToStringRange(utf8, 1, 2));
        assertEquals(0xFFFFFFFFL, ByteStrings.hexToLong("FFFFFFFF"));
        // Eight F digits give 4294967295, while sixteen fill the sign bit and read as -1.
        assertEquals(-1L, ByteStrings.hexToLong("FFFFFFFFFFFFFFFF"));

        BufferPool pool = new BufferPool(64, 1024, 4096);
        // 0 gets 64, 1025 is over 1024 and gets 4096, and 5000, above every configured size, gets
        // 8192.
        assertEquals(64, pool.acquire(0).getCapacity());
        assertEquals(4096, pool.acquire(1025).getCapacity());
        assertEquals(8192, pool.acquire(5000).getCapacity());

        byte[] le = {0x34, 0x12, 0x78, 0x56, 0x34, 0x12, 'o', 'k'};
        // The anonymous reader supplies only read, hasRemaining and readBytesAt;
        // readUnsignedShort, readInt and readString come from ByteStreamReader and work through
        // these three.
        ByteStreamReader reader = new ByteStreamReader() {
            int pos = 0;
            public int read() { return le[pos++] & 0xff; }
            public boolean hasRemaining() { return pos < le.length; }
            public int readBytesAt(byte[] target, int offset, int length) {
                System.arraycopy(le, pos, target, offset, length);
                pos += length;
                return length;
            }
        };
        // The bytes are little-endian: 34 12 gives 0x1234 and 78 56 34 12 gives 0x12345678,
        // leaving 'ok' for readString.
        assertEquals(0x1234, reader.readUnsignedShort());
        assertEquals(0x12345678, reader.readInt());
        assertEquals("ok", reader.readString(2, StandardCharsets.US_ASCII));

        TwoPartBuffer two = new TwoPartBuffer();
        // Setting only the second part is enough to make the buffer non-empty.
        two.setSecond("b");
        assertFalse(two.isEmpty());
        two.clear();
        assertTrue(two.isEmpty());

        ResettableRecord record = new ResettableRecord();
        // Both a fresh record and its clone return empty strings, not null, for name and value.
        ResettableRecord copy = (ResettableRecord) record.clone();
        assertEquals("", copy.getName());
        assertEquals("", record.getValue());
    }
}
