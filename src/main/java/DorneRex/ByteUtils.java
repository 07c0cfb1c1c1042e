package DorneRex;

/**
 * Shared byte constants.
 */
class ByteUtils {
    /**
     * One shared zero-length array; having no elements, it cannot change.
     */
    static final byte[] EMPTY_BYTES = new byte[0];
}
