package DorneRex;

/**
 * The empty byte array under its other name.
 */
public class EmptyBytes extends ByteUtils {
    public static final byte[] EMPTY = EMPTY_BYTES;
}
