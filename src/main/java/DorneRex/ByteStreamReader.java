/*
 * Reads little-endian numbers and strings from a byte source that subclasses supply through read,
 * hasRemaining and readBytesAt. Fixed-size reads of up to 128 bytes go through one reusable buffer
 * per instance. Static helpers decode floats, doubles and small integers straight from an array at
 * an offset.
 */
package DorneRex;

import java.io.IOException;
import java.nio.charset.Charset;

public abstract class ByteStreamReader
{
    private final int bufferSize = 128;
    private byte[] buffer = new byte[bufferSize];

    protected ByteStreamReader() {
    }

    public abstract int read() throws IOException;

    public abstract boolean hasRemaining() throws IOException;

    public int readBytes(final byte[] array, final int length) throws IOException {
        return this.readBytesAt(array, 0, length);
    }

    public abstract int readBytesAt(final byte[] target, final int offset, final int length) throws IOException;

    public int readUnsignedByte() throws IOException {
        return 0xFF & this.readBuffered(1)[0];
    }

    public int readUnsignedShort() throws IOException {
        final byte[] buffered = this.readBuffered(2);
        // Byte 0 is the low byte, so bytes 0x34, 0x12 give 0x1234. Shifts bind tighter than &, so
        // each mask applies to the shifted byte and strips sign extension.
        return 0xFF00 & buffered[1] << 8 | (0xFF & buffered[0]);
    }

    public int readUnsignedMedium() throws IOException {
        final byte[] buffered = this.readBuffered(3);
        return 0xFF0000 & buffered[2] << 16 | (0xFF00 & buffered[1] << 8 | (0xFF & buffered[0]));
    }

    public int readInt() throws IOException {
        final byte[] buffered = this.readBuffered(4);
        // Same little-endian order over four bytes; no mask clears the sign bit, so four 0xFF
        // bytes give -1.
        return 0xFF0000 & buffered[2] << 16 | (0xFF00 & buffered[1] << 8 | (0xFF & buffered[0])) | 0xFF000000 & buffered[3] << 24;
    }

    public long readLong() throws IOException {
        final byte[] buffered = this.readBuffered(8);
        // Eight bytes, little-endian; each high byte is widened to long before its shift and
        // masked, so sign extension from a negative byte cannot spill into higher bits.
        return 0xFF & buffered[0] | 0xFF000000L & buffered[3] << 24 | 0xFFFFFFFFFFL & (long)buffered[4] << 32 | 0xFFFFFFFFFFFFL & (long)buffered[5] << 40 | 0xFFFFFFFFFFFFFFL & (long)buffered[6] << 48 | 0xFFFFFFFFFFFFFFFFL & (long)buffered[7] << 56 | 0xFFFFFFFFL & (0xFF00 & buffered[1] << 8 | 0xFF & buffered[0] | 0xFF0000 & buffered[2] << 16);
    }

    public byte[] readByteArray(final int length) throws IOException {
        final byte[] array = new byte[length];
        this.readBytes(array, length);
        return array;
    }

    public String readString(final int length, final Charset charset) throws IOException {
        // readBuffered may return the shared 128-byte buffer, so only the first length bytes are
        // decoded.
        return decodeString(this.readBuffered(length), 0, length, charset);
    }

    public static float bytesToFloat(final byte[] array) throws IOException {
        return bytesToFloatAt(array, 0);
    }

    public static float bytesToFloatAt(final byte[] array, final int offset) throws IOException {
        // Takes four bytes from offset, little-endian, as IEEE 754 float bits; offset + 3 must lie
        // within the array.
        return Float.intBitsToFloat(0xFF000000 & array[3 + offset] << 24 | (0xFF0000 & array[2 + offset] << 16 | (0xFF00 & array[1 + offset] << 8 | (0xFF & array[offset]))));
    }

    public static double bytesToDouble(final byte[] array) throws IOException {
        return bytesToDoubleAt(array, 0);
    }

    public static double bytesToDoubleAt(final byte[] array, final int offset) throws IOException {
        // Takes eight bytes from offset, little-endian, as IEEE 754 double bits; offset + 7 must
        // lie within the array.
        return Double.longBitsToDouble(0xFF00000000000000L & (long)array[7 + offset] << 56 | (0xFF000000000000L & (long)array[6 + offset] << 48 | (0xFF0000000000L & (long)array[5 + offset] << 40 | (0xFF00000000L & (long)array[4 + offset] << 32 | (0xFFFFFFFFL & (0xFF000000L & array[3 + offset] << 24 | (0xFF0000 & array[2 + offset] << 16 | (0xFF00 & array[1 + offset] << 8 | (long)(0xFF & array[offset])))))))));
    }

    public static int unsignedByteAt(final byte[] array, final int offset) throws IOException {
        return 0xFF & array[offset];
    }

    public static int unsignedMediumAt(final byte[] array, final int offset) throws IOException {
        // Three bytes, little-endian and never negative: bytes 0x01, 0x02, 0x03 give 0x030201.
        return 0xFF0000 & array[2 + offset] << 16 | (0xFF00 & array[1 + offset] << 8 | (0xFF & array[offset]));
    }

    public static String decodeString(final byte[] array, final int offset, final int length, final Charset charset) throws IOException {
        if (array == null) {
            return null;
        }
        try {
            return new String(array, offset, length, charset);
        }
        catch (Exception ex) {
            // Errors from the String constructor, such as offset and length outside the array, are
            // rethrown as IOException with no message and the original as cause.
            throw new IOException(null, ex);
        }
    }

    // small reads reuse the shared buffer, so the returned array is overwritten by the next read
    protected byte[] readBuffered(final int length) throws IOException {
        byte[] byteArray = null;
        // For length 4 the result is the 128-byte buffer with only its first 4 bytes freshly read;
        // longer requests get a new array of exactly that length.
        if (length <= bufferSize) {
            this.readBytes(this.buffer, length);
            byteArray = this.buffer;
        }
        else {
            byteArray = this.readByteArray(length);
        }
        return byteArray;
    }
}
