/*
 * Collects bytes through the inherited write methods and reads them back through a cursor that
 * starts at 0 and only moves forward. Writes add bytes after count while reads take them from
 * position, so a buffer built from an array can be read at once. Reading past count throws
 * BufferUnderflowException.
 */
package DorneRex;

import java.nio.BufferUnderflowException;

/**
 * A growable byte buffer with a read cursor over what it holds; numbers are 32-bit big-endian.
 */
class DataBuffer extends ByteAccumulator
{
    /**
     * The index of the next byte to read; remaining() is count minus this.
     */
    private int position = 0;

    DataBuffer()
    {
    }

    DataBuffer(byte[] data)
    {
        writeBytes(data);
    }

    public void putByte(int b)
    {
        write(b);
    }

    public void put(byte b)
    {
        write(b);
    }

    public void writeByte(byte b)
    {
        write(b);
    }

    public void putInt(int value)
    {
        // Shifts of 24, 16, 8 and 0 send the highest byte first, so 0x01020304 is written as 01 02
        // 03 04.
        for (int shift = 24; shift >= 0; shift -= 8) {
            write(value >>> shift);
        }
    }

    public void writeNumber(int value)
    {
        putInt(value);
    }

    public void putBytes(byte[] data)
    {
        writeBytes(data);
    }

    public void putBytes(byte[] data, int offset, int length)
    {
        write(data, offset, length);
    }

    @Override
    public void write(byte[] data)
    {
        writeBytes(data);
    }

    public int position()
    {
        return position;
    }

    public int remaining()
    {
        return count - position;
    }

    /** The byte at an absolute index, without moving the cursor. */
    public byte byteAt(int index)
    {
        // The bound is count, the number of bytes written so far.
        if (index >= count) {
            throw new BufferUnderflowException();
        }
        return buf[index];
    }

    public byte readByte()
    {
        return byteAt(position++);
    }

    public int readInt()
    {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            // The mask of 0xff keeps a negative byte from spreading sign bits, so 01 02 03 04
            // reads back as 0x01020304.
            value = (value << 8) | (readByte() & 0xff);
        }
        return value;
    }

    public int readNumber()
    {
        return readInt();
    }

    public byte[] readBytes(int length)
    {
        // The length is checked before copying, so a refused read leaves the cursor where it was.
        if (length < 0 || length > remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] data = java.util.Arrays.copyOfRange(buf, position, position + length);
        position += length;
        return data;
    }

    public byte[] readRemaining()
    {
        return readBytes(remaining());
    }
}
