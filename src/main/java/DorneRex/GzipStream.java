/*
 * Decompresses gzip input one member at a time, parsing each header and trailer itself around a
 * raw Inflater. The constructor reads the first header, and read returns -1 at the end of each
 * member. readTrailer then drains the rest and checks the CRC32 and length, and nextMember resets
 * the per-member state and reads the next header. When a header read meets the end of input it
 * sets finished, and every read after that returns -1.
 */
package DorneRex;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads a gzip file (RFC 1952) one member at a time: read() ends at the end of the member,
 * readTrailer checks it and nextMember moves to the next header.
 */
public class GzipStream extends InputStream
{
    /**
     * The pushback buffer is as large as input, so the unconsumed tail of any one refill can be
     * unread when a member ends.
     */
    private final PushbackInputStream in;
    private final byte[] input = new byte[8192];
    private int inputLength = 0;
    /**
     * nowrap mode gives the Inflater only the deflate stream, because the header and trailer are
     * parsed here.
     */
    private final Inflater inflater = new Inflater(true);
    private final CRC32 crc = new CRC32();
    private boolean closeInput = false;
    private String charset = "ISO-8859-1";
    private byte[] rawName = null;
    private byte[] rawComment = null;
    /**
     * This count covers the current member only and is reset by nextMember; bytesRead is never
     * reset.
     */
    private long decompressedSize = 0;
    private long bytesRead = 0;
    private boolean finished = false;
    private boolean memberEnded = false;

    public GzipStream(InputStream source) throws IOException
    {
        in = new PushbackInputStream(source, input.length);
        readHeader();
    }

    public void setCloseInput(boolean close)
    {
        closeInput = close;
    }

    public void setCharset(String charset)
    {
        if (!ByteFormatter.isEmpty(charset))
            this.charset = charset;
    }

    /** gzip members carry no encryption. */
    public void disableEncryption()
    {
    }

    public String getFileName() throws UnsupportedEncodingException
    {
        return rawName == null ? "" : new String(rawName, charset);
    }

    public String getComment() throws UnsupportedEncodingException
    {
        return rawComment == null ? "" : new String(rawComment, charset);
    }

    /** Unknown (-1) until the trailer is read. */
    public long getEntrySize()
    {
        return -1;
    }

    public long getDecompressedSize()
    {
        return decompressedSize;
    }

    public long getBytesRead()
    {
        return bytesRead;
    }

    public boolean isFinished()
    {
        return finished;
    }

    public boolean hasEntry()
    {
        return !finished;
    }

    private int readByte() throws IOException
    {
        int b = in.read();
        if (b < 0)
            throw new EOFException("Unexpected end of gzip data.");
        bytesRead++;
        return b;
    }

    /**
     * Bytes are read least significant first, so 0x01 then 0x02 give 0x0201, which is 513.
     */
    private long readLittleEndian(int count) throws IOException
    {
        long value = 0;
        for (int i = 0; i < count; i++)
            value |= (long) readByte() << (8 * i);
        return value;
    }

    private byte[] readZeroTerminated() throws IOException
    {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        int b;
        while ((b = readByte()) != 0)
            text.write(b);
        return text.toByteArray();
    }

    private void readHeader() throws IOException
    {
        // The first byte is read without readByte so that a clean end of stream between members
        // marks the input finished instead of raising EOFException.
        int first = in.read();
        if (first < 0)
        {
            finished = true;
            return;
        }
        bytesRead++;
        if (first != 0x1f || readByte() != 0x8b || readByte() != 8)
            throw new IOException("Not in gzip format.");
        int flags = readByte();
        readLittleEndian(6);
        if ((flags & 4) != 0)
            readLittleEndian((int) readLittleEndian(2));
        if ((flags & 8) != 0)
            rawName = readZeroTerminated();
        if ((flags & 16) != 0)
            rawComment = readZeroTerminated();
        if ((flags & 2) != 0)
            readLittleEndian(2);
    }

    @Override
    public int read() throws IOException
    {
        byte[] one = new byte[1];
        // Masking keeps the byte 0xFF as 255, so it cannot be confused with the -1 end marker.
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {
        if (finished || memberEnded)
            return -1;
        if (len == 0)
            return 0;
        try
        {
            while (true)
            {
                int n = inflater.inflate(b, off, len);
                if (n > 0)
                {
                    crc.update(b, off, n);
                    decompressedSize += n;
                    return n;
                }
                // No output from a finished Inflater means the member's deflate data has ended.
                // The unconsumed tail of the last refill belongs to the trailer or the next
                // member, so it is unread and subtracted from bytesRead.
                if (inflater.finished())
                {
                    int remaining = inflater.getRemaining();
                    in.unread(input, inputLength - remaining, remaining);
                    bytesRead -= remaining;
                    memberEnded = true;
                    return -1;
                }
                if (inflater.needsDictionary())
                    throw new IOException("Corrupt gzip data.");
                // No output while the Inflater is not finished means it needs more input, and
                // running out of input here means the member was cut short.
                inputLength = in.read(input, 0, input.length);
                if (inputLength < 0)
                    throw new EOFException("Unexpected end of gzip data.");
                bytesRead += inputLength;
                inflater.setInput(input, 0, inputLength);
            }
        }
        catch (DataFormatException e)
        {
            throw new IOException(e.getMessage(), e);
        }
    }

    /** Checks the CRC32 and size of the member just read. */
    public void readTrailer() throws IOException
    {
        byte[] rest = new byte[1024];
        while (read(rest, 0, rest.length) >= 0)
        {
        }
        // finished is set when the last header read met the end of input, so there is no trailer
        // to read.
        if (finished)
            return;
        long storedCrc = readLittleEndian(4);
        long storedSize = readLittleEndian(4);
        // ISIZE holds the length modulo 2^32, so the count is masked before comparing: 5368709120
        // bytes compare as 1073741824.
        if (storedCrc != crc.getValue() || storedSize != (decompressedSize & 0xffffffffL))
            throw new IOException("Corrupt gzip trailer.");
    }

    /**
     * This expects readTrailer to have consumed the trailer already, because the header is read
     * from the input's current position.
     */
    public void nextMember() throws IOException
    {
        inflater.reset();
        crc.reset();
        decompressedSize = 0;
        memberEnded = false;
        rawName = null;
        rawComment = null;
        readHeader();
    }

    @Override
    public void close() throws IOException
    {
        // end() releases the Inflater's native memory; the source stream is closed only after
        // setCloseInput(true).
        inflater.end();
        if (closeInput)
            in.close();
    }
}
