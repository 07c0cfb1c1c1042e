package DorneRex;

/**
 * A growable byte buffer.
 */
class ByteAccumulator extends java.io.ByteArrayOutputStream {
    void append(byte b) {
        // Same as write; the array grows as needed.
        write(b);
    }
}
